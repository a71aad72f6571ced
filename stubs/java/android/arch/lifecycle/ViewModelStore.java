// Stand-in for android.arch.lifecycle:viewmodel (not served).
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {
    final HashMap<String, ViewModel> models = new HashMap<String, ViewModel>();

    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
