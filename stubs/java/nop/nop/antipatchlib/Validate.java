/*
 * Stand-in for the anti-patch library, which no registry here serves. The real check proves that
 * the running build is the maker's own and unpatched; nothing here can prove that, so the check
 * always fails.
 */
package nop.nop.antipatchlib;

import android.content.Context;

public class Validate {
    public Validate(Context context) {}

    public boolean isValid() {
        return false;
    }
}
