/*
 * An empty final class with no fields or methods.
 */
package com.galvotra.moon;

@SuppressWarnings({"UnusedDeclaration"})
public final class Placeholder {
}
