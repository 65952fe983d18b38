/*
 * Empty abstract base type with no fields or methods of its own.
 */
package com.vallera.branovan.android.client.whitelabel.lib.model;

public abstract class BaseModel {}
