// Stand-in for an internal class of Google Play services, which no registry serves; the
// ImageManager fragment only names it as a field type.
package com.google.android.gms.internal;

public final class qf {
}
