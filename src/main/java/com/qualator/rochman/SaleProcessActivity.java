package com.qualator.rochman;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * Sells one unit: a new client (tab 0) or existing clients (tab 1), then the payment plan (tab 2).
 * Started for result by Fragment_Sales with the extras user_id, project_id, project_name,
 * unit_name, unit_value and unit_id, which every fragment gets as its arguments. All three
 * fragments stay added and a tab only shows its own, so the forms keep what was typed.
 */
public class SaleProcessActivity extends AppCompatActivity implements Fragment_New_Client.Fragment_New_Client_Listener, Fragment_existing_client.FragmentExistingListener {
    TabLayout tabLayout;
    Bundle extras;
    Fragment_New_Client fragment_new_client;
    Fragment_existing_client fragment_existing_client;
    Fragment_Payment_Plan fragment_payment_plan;
    Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_process);

        tabLayout = findViewById(R.id.tab_layout_SalesProcess);
        extras = getIntent().getExtras();

        // Tab positions are fixed: the client fragments select tab 2 once a client is set.
        tabLayout.addTab(tabLayout.newTab().setText("NEW CLIENT"));
        tabLayout.addTab(tabLayout.newTab().setText("EXISTING CLIENT"));
        tabLayout.addTab(tabLayout.newTab().setText("PAYMENT PLAN"));

        FragmentManager fm = getSupportFragmentManager();
        if (savedInstanceState == null) {
            fragment_new_client = new Fragment_New_Client();
            fragment_existing_client = new Fragment_existing_client();
            fragment_payment_plan = new Fragment_Payment_Plan();
            fragment_new_client.setArguments(new Bundle(extras));
            fragment_existing_client.setArguments(new Bundle(extras));
            fragment_payment_plan.setArguments(new Bundle(extras));
            fm.beginTransaction()
                    .add(R.id.container_SalesProcess, fragment_new_client, "new_client")
                    .add(R.id.container_SalesProcess, fragment_existing_client, "existing_client")
                    .add(R.id.container_SalesProcess, fragment_payment_plan, "payment_plan")
                    .hide(fragment_existing_client)
                    .hide(fragment_payment_plan)
                    .commitNow();
            fragments = new Fragment[]{fragment_new_client, fragment_existing_client, fragment_payment_plan};
        } else {
            // The fragment manager has restored the three fragments and which one was shown.
            fragment_new_client = (Fragment_New_Client) fm.findFragmentByTag("new_client");
            fragment_existing_client = (Fragment_existing_client) fm.findFragmentByTag("existing_client");
            fragment_payment_plan = (Fragment_Payment_Plan) fm.findFragmentByTag("payment_plan");
            fragments = new Fragment[]{fragment_new_client, fragment_existing_client, fragment_payment_plan};
            for (int i = 0; i < fragments.length; i++) {
                if (!fragments[i].isHidden()) {
                    tabLayout.getTabAt(i).select();
                }
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void showTab(int position) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == position) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commit();
    }

    /**
     * A new client was stored for the unit ("sent"). The payment plan is told a client is set,
     * and the sale is reported to Fragment_Sales, which reloads the units.
     */
    @Override
    public void onInputBSent(CharSequence input) {
        fragment_payment_plan.isclientselected();
        setResult(RESULT_OK);
    }

    /**
     * Existing clients were linked to the unit ("sent"); handled as for a new client.
     */
    @Override
    public void onInputASent(CharSequence input) {
        fragment_payment_plan.isclientselected();
        setResult(RESULT_OK);
    }
}
