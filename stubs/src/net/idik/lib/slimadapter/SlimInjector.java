// Stand-in for SlimAdapter's SlimInjector (raw IViewInjector parameter, as its implementers override it)
package net.idik.lib.slimadapter;

import net.idik.lib.slimadapter.viewinjector.IViewInjector;

public interface SlimInjector<T> {
    void onInject(T data, IViewInjector injector);
}
