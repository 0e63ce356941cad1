// Stand-in for androidx.viewbinding.ViewBinding: no registry here serves the library.
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
