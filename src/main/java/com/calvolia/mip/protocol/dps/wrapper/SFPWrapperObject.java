package com.calvolia.mip.protocol.dps.wrapper;

/**
 * What the preview engine gives back for a file; the subclass tells how the file is shown.
 */
public abstract class SFPWrapperObject {
}
