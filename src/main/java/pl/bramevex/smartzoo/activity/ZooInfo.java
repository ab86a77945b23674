/*
 * Shows three lists of zoo information (contact, pricing and history) as swipeable pages tied to
 * three action bar tabs. The three fragments are created once in onCreate, and the pager adapter
 * hands out those same instances by position. A page listener selects the matching tab when the
 * user swipes, and a tab listener moves the pager when a tab is picked, so tab order and adapter
 * positions must stay the same. The action bar menu offers going back, which closes the activity,
 * and a QR scan started for a result.
 */
package pl.bramevex.smartzoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import pl.bramevex.smartzoo.R;
import pl.bramevex.smartzoo.fragment.ZooInfoListFragment;
import pl.bramevex.smartzoo.model.zooinfo.ZooInfoProvider;

/**
 * Aktywność wyświetlająca informacje różnego rodzaju: cennik, kontakt, historia OGRODU ZOOLOGICZNEGO.
 */
public class ZooInfo extends SmartzooSherlockFragmentActivity {

    ViewPager viewPager;
    InfoFragmentPagerAdapter infoFragmentPagerAdapter;

    /**
     * Each fragment is built once per onCreate and held here, so getItem returns these exact
     * objects instead of new ones.
     */
    ZooInfoListFragment zooInfoListFragmentContact;
    ZooInfoListFragment zooInfoListFragmentPricing;
    ZooInfoListFragment zooInfoListFragmentHistory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.infoactivity);

        // actionBar is not declared here but inherited; tab mode is what makes the tabs added
        // below appear.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setTitle("Wiadomości z ZOO");
        actionBar.setDisplayHomeAsUpEnabled(true);

        zooInfoListFragmentContact = ZooInfoListFragment.newInstance(ZooInfoProvider.ZOO_INFO_CONTACT);
        zooInfoListFragmentPricing = ZooInfoListFragment.newInstance(ZooInfoProvider.ZOO_INFO_PRICING);
        zooInfoListFragmentHistory = ZooInfoListFragment.newInstance(ZooInfoProvider.ZOO_INFO_HISTORY);

        infoFragmentPagerAdapter = new InfoFragmentPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(infoFragmentPagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // When swiping between pages, select the
                // corresponding tab.
                actionBar.setSelectedNavigationItem(position);
            }
        });


        // Moves the pager to the picked tab's position, and together with onPageSelected above it
        // keeps pager and tabs in step both ways. Reselecting or leaving a tab does nothing.
        ActionBar.TabListener tabListener = new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab,
                                      FragmentTransaction ft) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab,
                                        FragmentTransaction ft) {
            }
        };


        // Add 3 tabs, specifying the tab's text and TabListener
        actionBar.addTab(actionBar.newTab().setText("Kontakt")
                        .setTabListener(tabListener)
        );
        // Tabs get positions in the order they are added: Kontakt 0, Cennik 1, Historia 2. These
        // match getItem's contact, pricing and history cases, so reordering these calls without
        // the switch would show the wrong list under a tab.
        actionBar.addTab(actionBar.newTab().setText("Cennik")
                        .setTabListener(tabListener)
        );
        actionBar.addTab(actionBar.newTab()
                        .setText("Historia")
                        .setTabListener(tabListener)
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the shared action bar menu that holds the scan item handled below.
        getSupportMenuInflater().inflate(R.menu.common_actionbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button, enabled by setDisplayHomeAsUpEnabled, closes this activity rather
            // than opening another.
            case android.R.id.home:
                finish();
                return true;

            case R.id.menu_scan:
                // The scan is started by intent action in QR mode. SCANNER_RESULT is the request code the
                // result comes back with.
                Intent intent = new Intent("pl.bramevex.smartzoo.SCAN");
                intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
                startActivityForResult(intent, SCANNER_RESULT);
                return true;
            default:
                // Other items go to the superclass handler.
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Adapter widoku zakładek z listami
     */
    public class InfoFragmentPagerAdapter
            extends FragmentPagerAdapter {
        /**
         * Ilość widoków.
         */
        private static final int FRAGMENT_COUNT = 3;

        /**
         * Konstruktor.
         *
         * @param fm The fragment manager
         */
        public InfoFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Return the number of views available.
         *
         * @return Ilość widoków.
         */
        @Override
        public int getCount() {
            // Has to stay equal to the number of tabs and the cases in getItem; a larger count
            // would make getItem return null for the extra position.
            return FRAGMENT_COUNT;
        }

        /**
         * Wybór widoku do zapełnienia
         *
         * @param position Position of the fragment to return.
         * @return Odpowiednia listę, aby zapełnić miejsce.
         */
        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 2 map to the held fragments; any other position leaves this null.
            ZooInfoListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = zooInfoListFragmentContact;
                    break;

                case 1:
                    fragment = zooInfoListFragmentPricing;
                    break;

                case 2:
                    fragment = zooInfoListFragmentHistory;
                    break;

            }
            return fragment;
        }
    }
}
