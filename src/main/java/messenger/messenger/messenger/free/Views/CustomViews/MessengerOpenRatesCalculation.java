/*
 * Turns the open rates of the apps chosen for display into arc sweeps in degrees for the ring
 * chart. Each item's share of the total open rate is scaled to 360 and cut to whole degrees. The
 * sweeps are then topped up one degree at a time until they add up to 360.
 */
package messenger.messenger.messenger.free.Views.CustomViews;

import android.content.Context;

import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;

public class MessengerOpenRatesCalculation {

    public static int getNumberOfItemsToDisplay(Context context) {
        return MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay() != null ?
                MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay().size() :
                0;
    }

    public static float[] getPercentageArray(Context context) {

        int numberItemsToDisplay = getNumberOfItemsToDisplay(context);

        //Initialize array
        float[] percentageArray = new float[numberItemsToDisplay];
        float onePercent = MostOpenedMessengerApps.get(context).getTotalOpenRate() / 100f;
        int totalPercentagesUsed = 0;
        int indexIterator = 0;
        float itemOpenRate;

        //Calculate actual ratio of usage
        for (int i = 0; i < numberItemsToDisplay; i++) {

            // Share in degrees: with a total of 200 and an item at 50, onePercent is 2, so 50 / 2
            // * 3.6 = 90.
            itemOpenRate = (float) (MostOpenedMessengerApps.get(context).getMostOpenedAppsToDisplay().get(i).getOpenRate() / onePercent * 3.6);

            percentageArray[i] = (int) itemOpenRate;

            // Each sweep is cut to whole degrees, so three items of 119.99 count as 357. The loop
            // below then adds 1 to items 0, 1 and 2 in turn until the sweeps add up to 360.
            totalPercentagesUsed += itemOpenRate;
        }

        //Check if calculated percentage sum is 360deg otherwise fix some ratios (none to fix when empty)
        while (numberItemsToDisplay > 0 && totalPercentagesUsed < 360 ) {
            percentageArray[indexIterator] = percentageArray[indexIterator] + 1;
            indexIterator++;
            totalPercentagesUsed += 1;

            if (indexIterator >= numberItemsToDisplay) {
                indexIterator = 0;
            }
        }

        return percentageArray;
    }
}
