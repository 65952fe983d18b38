/*
 * Interface with no members, usable only as a type marker.
 */
package com.vallera.branovan.android.client.whitelabel.lib.utils;

public interface EmptyMarker {

}
