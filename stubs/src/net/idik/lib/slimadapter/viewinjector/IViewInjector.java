// Stand-in for SlimAdapter's IViewInjector: view lookups and chained setters on a row view
package net.idik.lib.slimadapter.viewinjector;

import android.view.View;

public interface IViewInjector<T extends IViewInjector> {
    <V extends View> V findViewById(int id);

    T text(int id, CharSequence text);

    T visibility(int id, int visibility);

    T clicked(int id, View.OnClickListener listener);
}
