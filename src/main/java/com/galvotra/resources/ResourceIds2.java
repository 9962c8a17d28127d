/*
 * Declares an empty final class with no members.
 */
package com.galvotra.resources;

public final class ResourceIds2 {
}
