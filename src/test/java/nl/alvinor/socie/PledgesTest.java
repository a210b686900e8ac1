/*
 * Binds AdapterPledges directly with settings and pledges parsed by the app's Gson and checks each
 * row's name, status text and check mark.
 */
package nl.alvinor.socie;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.util.Arrays;

import nl.alvinor.socie.adapter.AdapterPledges;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.Pledge;
import nl.alvinor.socie.model.PledgeSettings;

public class PledgesTest extends AppTestBase {
    @Test
    public void pledgeWithYearIsDoneAndWithoutIsNotDone() {
        launch(null);
        PledgeSettings[] settings = VolleyFeedLoader.gson.fromJson("[{id:'a',name:'Kerkbalans'},{id:'b',name:'Vrijwilliger'}]", PledgeSettings[].class);
        // Pledge A has a year and b only a blank one; the first row must read Done with the check
        // shown, the second Not done with it GONE.
        Pledge[] pledges = VolleyFeedLoader.gson.fromJson("[{id:'A',year:'2024'},{id:'b',year:' '}]", Pledge[].class);
        AdapterPledges adapter = new AdapterPledges(activity, Arrays.asList(settings), Arrays.asList(pledges));
        View row = adapter.getView(0, null, null);
        assertEquals("Kerkbalans Done " + View.VISIBLE, texts(row));
        // The first row is passed back as convertView, so binding must reset the text and
        // visibility set before.
        assertEquals("Vrijwilliger Not done " + View.GONE, texts(adapter.getView(1, row, null)));
    }

    private static String texts(View row) {
        return ((TextView) row.findViewById(R.id.tvName)).getText() + " " + ((TextView) row.findViewById(R.id.tvSub)).getText()
                + " " + row.findViewById(R.id.checkMarkView).getVisibility();
    }
}
