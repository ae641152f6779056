/*
 * Fragment base class whose onDestroy passes the destroyed instance to the reference watcher that
 * ClientApplication returns for its activity.
 */
package jp.co.draratro.agent.client.debug;

import android.app.Fragment;

import jp.co.draratro.agent.client.apps.ClientApplication;

public class LeakWatchedFragment extends Fragment {

    @Override
    public void onDestroy() {
        super.onDestroy();
        ClientApplication.getRefWatcher(getActivity()).watch(this);
    }

}
