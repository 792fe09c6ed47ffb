/*
 * Host correction for Robolectric, registered in src/test/resources/robolectric.properties: its own
 * shadow of AbsSpinner calls OnItemSelectedListener at once from setSelection(int), with a null view,
 * so the app's screens, whose listeners colour the selected view, crash when resumed. Android itself
 * calls the listener after the next layout with the selected view; with this shadow, AbsSpinner's
 * own code runs and does that.
 */
package widget;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

@Implements(AbsSpinner.class)
public class AbsSpinnerAsOnAndroid extends ShadowAdapterView {
}
