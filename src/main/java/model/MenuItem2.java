/*
 * Plain holder with no behavior; callers fill both public fields directly.
 */
package model;

/** One row of a desktop context menu: its text and its icon drawable. */
public class MenuItem2 {
    public String label;
    public int icon;
}
