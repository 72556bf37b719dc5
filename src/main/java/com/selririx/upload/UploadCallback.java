/*
 * Empty interface for upload callbacks; it declares no methods.
 */
package com.selririx.upload;

public abstract interface UploadCallback
{}
