// Stand-in for the colour picker library's listener (de.devmil's colour picker, which no
// registry serves).
package de.devmil.common.ui.color;

public interface e {
    /** Called with the colour chosen in the dialog. */
    void a(int color);
}
