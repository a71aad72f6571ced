// Stand-in for android.arch.lifecycle:livedata (not served); LiveData's setters are public already.
package android.arch.lifecycle;

public class MutableLiveData<T> extends LiveData<T> {
}
