/*
 * Opens the personal centre from the "my" page, then its name editor, and checks the refusal of an
 * empty name and the saving of a new one. The centre first shows the logged-in account's seeded
 * name and phone. A valid name closes the editor once the server answers. The new name is then
 * read back from the server's account record, from DataConfig, and from the centre's own view
 * after a pause and resume.
 */
package com.almefen.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.MineActivity;
import com.almefen.util.DataConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Edit my name in the personal centre, from the "my" page: an empty name is refused, a new one reaches the store and shows. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	@Test
	public void emptyNameIsRefusedANewNameIsSaved() {
		MineActivity mine = Robolectric.setupActivity(MineActivity.class);
		mine.findViewById(R.id.mine_personal).performClick();
		ActivityController<PersonalCentreActivity> centre = Robolectric.buildActivity(PersonalCentreActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup();
		// The same TextView reference is kept, so the last assertion sees whatever the centre
		// writes into it on resume.
		TextView shown = (TextView) centre.get().findViewById(R.id.user_name_tv);
		assertEquals("张伟", shown.getText().toString());
		assertEquals(TestServer.PHONE, ((TextView) centre.get().findViewById(R.id.phone_number_tv)).getText().toString());

		centre.get().findViewById(R.id.rl_name).performClick();
		ModifyPersonalInfo modify = Robolectric.buildActivity(ModifyPersonalInfo.class,
				shadowOf(centre.get()).getNextStartedActivity()).setup().get();
		EditText name = (EditText) modify.findViewById(R.id.user_name_tv);
		assertEquals("张伟", name.getText().toString());

		// An empty name shows a toast and leaves the editor open, so nothing is sent.
		name.setText("");
		modify.findViewById(R.id.save_name_tv).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(modify.isFinishing());

		name.setText("李雷");
		modify.findViewById(R.id.save_name_tv).performClick();
		// The save goes to the server, and the editor closes when the answer arrives, so its
		// closing is awaited.
		TestServer.await("the name to be saved", modify::isFinishing);
		assertEquals("李雷", TestServer.record("account", "CUST_ID", TestServer.PHONE).optString("CUST_NAME"));
		assertEquals("李雷", new DataConfig(modify).getCustName());
		// The centre refreshes the shown name as it resumes, reading the value just saved.
		centre.pause().resume();
		assertEquals("李雷", shown.getText().toString());
	}
}
