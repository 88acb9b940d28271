package co.torritro.project;

import android.support.v4.app.Fragment;

/**
 * Base of the project and task fragments, which support FragmentTransactions add.
 */
public class BaseFragment extends Fragment {
}
