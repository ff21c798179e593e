/*
 * Builds a screen from the reportdiviation layout by adding a fraction picker to container_a and a
 * complaint picker to container_b in one transaction. The activity has no other logic and holds no
 * reference to either fragment.
 */
package dk.telrevel.affaldsportal2.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import dk.telrevel.affaldsportal2.R;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectComplaint;
import dk.telrevel.affaldsportal2.fragments.ReportProblemFragments.FragmentSelectFraction;

public class ReportDeviation extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        // Set our layout XML as content view
        setContentView(R.layout.reportdiviation);


        // Set both sub-fragments
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container_a, new FragmentSelectFraction())
                .add(R.id.container_b, new FragmentSelectComplaint()).commit();

    }

}
