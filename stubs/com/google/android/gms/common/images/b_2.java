// Stand-in for a class of Google Play services' image loader, which no registry serves; the
// ImageManager fragment only names it as a field type.
package com.google.android.gms.common.images;

final class b_2 {
}
