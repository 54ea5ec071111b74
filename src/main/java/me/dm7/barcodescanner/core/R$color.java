/*
 * Resource ids for the viewfinder's border, laser and mask colors.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border = 2131100021;
    public static final int viewfinder_laser = 2131100022;
    public static final int viewfinder_mask = 2131100023;
}
