/*
 * Feeds ViewPager2 exactly two pages: position 0 builds a RechazadosMainFragment and every other
 * position a RechazadosSkuSummaryFragment, each created with two empty arguments.
 */
package fenmetor.apps.mapcel.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import fenmetor.apps.mapcel.screens.RechazadosMainFragment;
import fenmetor.apps.mapcel.screens.RechazadosSkuSummaryFragment;

public class RechazadosViewPagerAdapter  extends FragmentStateAdapter {

    /**
     * Each field points to the instance most recently created for its page; it is replaced
     * whenever the pager recreates that page and is null before the first creation.
     */
    public RechazadosMainFragment _rechazadosMainFragment;
    public RechazadosSkuSummaryFragment _rechazadosSkuSummaryFragment;

    public RechazadosViewPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if (position==0) {
            _rechazadosMainFragment = RechazadosMainFragment.newInstance("","");
            return _rechazadosMainFragment;
        } else
        {
            _rechazadosSkuSummaryFragment = RechazadosSkuSummaryFragment.newInstance("","");
            return _rechazadosSkuSummaryFragment;
        }
    }

    @Override
    public int getItemCount() {
        return 2;
    }
}
