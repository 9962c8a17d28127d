package com.galvotra.clock.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import com.galvotra.clock.ClockFileIo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockStorageTest {
	private static final String AUTHORITY = "com.galvotra.LiveClock.clock";

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The face as the .dcp format writes it: every saved field, the names included. A hand without
	 * sounds may hold no entry or one empty entry; both count as none.
	 */
	public static byte[] contentOf(ClockParameters clock) throws IOException {
		// This changes the passed face: a hand whose sounds join to "" gets null sounds.
		for (ElementParameters element : clock.getElements()) {
			if (element instanceof HandParameters && ((HandParameters) element).getSounds() != null
					&& String.join("", ((HandParameters) element).getSounds()).isEmpty()) {
				((HandParameters) element).setSounds(null);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The writer's bytes serve as the measure of equality, because they cover every saved
		// field.
		ClockFileIo.writeClock(context(), new DataOutputStream(bytes), clock);
		return bytes.toByteArray();
	}

	@Test
	public void seededClocksReadBackWithTheirElements() {
		for (int index = 1; index <= 3; index++) {
			ClockParameters clock = ClockStorage.readClock(index, context(), AUTHORITY);
			assertNotNull(clock);
			assertEquals(index, clock.getClockIndex());
			assertNotNull(clock.getBox(0));
			assertNotNull(clock.getDial(1));
			assertEquals("EEE dd", clock.getExtra(2).getText());
			assertEquals(0, clock.getHand(3).getFunction());
			assertEquals(1, clock.getHand(4).getFunction());
			assertEquals(2, clock.getHand(5).getFunction());
			assertEquals("Second", clock.getHand(5).getName());
		}
		// Clock 3 is the last one seeded, so the next clock is 1.
		ClockParameters next = ClockStorage.readNextClock(ClockStorage.readClock(3, context(), AUTHORITY), context(), AUTHORITY);
		assertEquals("the last clock wraps round to the first", 1, next.getClockIndex());
	}

	@Test
	public void savedFaceReadsBackEqual() throws IOException {
		ClockParameters clock = ClockStorage.readClock(2, context(), AUTHORITY);
		clock.setThemeName("Edited");
		clock.getHand(3).setR1(0.6f);
		clock.getHand(3).setExpression("sec % 60");
		clock.getExtra(2).setText("HH:mm");
		clock.getExtra(2).setAlignment(1);
		clock.getDial(1).setNumbers(new String[] { "XII", "III", "VI", "IX" });
		clock.getBox(0).setRingColor(0xFF123456);
		ExtraParameters added = new ExtraParameters();
		added.setName("Battery");
		added.setLayer(7);
		added.setFunction(4);
		added.setText("%d%%");
		clock.setElement(7, added);
		ClockStorage.saveClock(clock, context(), AUTHORITY);

		ClockParameters read = ClockStorage.readClock(2, context(), AUTHORITY);
		assertEquals("Edited", read.getThemeName());
		assertArrayEquals(contentOf(clock), contentOf(read));
	}

	@Test
	public void aSoundThatCannotBeCopiedLeavesTheLaterOnesInPlace() throws IOException {
		File chime = new File(context().getCacheDir(), "chime.ogg");
		Files.write(chime.toPath(), new byte[] { 1, 2, 3 });
		ClockParameters clock = ClockStorage.readClock(2, context(), AUTHORITY);
		// The first sound points at a file that does not exist, so its copy fails.
		clock.getHand(5).setSounds(new String[] { Uri.fromFile(new File(context().getCacheDir(), "gone.ogg")).toString(),
				Uri.fromFile(chime).toString() });
		ClockStorage.saveClock(clock, context(), AUTHORITY);
		String[] sounds = ClockStorage.readClock(2, context(), AUTHORITY).getHand(5).getSounds();
		// The failed sound becomes "", which keeps the copied chime at index 1.
		assertEquals("", sounds[0]);
		// The copied sound is stored as a URI that the content resolver can open, with the bytes
		// unchanged.
		assertArrayEquals(new byte[] { 1, 2, 3 }, context().getContentResolver().openInputStream(Uri.parse(sounds[1])).readAllBytes());
	}

	@Test
	public void parcellingAFaceKeepsEveryField() throws IOException {
		ClockParameters clock = ClockStorage.readClock(3, context(), AUTHORITY);
		// The hidden flag is not written to the .dcp format, so it is checked apart from
		// contentOf.
		clock.setElementHidden(4, true);
		Parcel parcel = Parcel.obtain();
		parcel.writeParcelable(clock, 0);
		// The parcel has to be rewound before it is read back.
		parcel.setDataPosition(0);
		ClockParameters copy = parcel.readParcelable(ClockParameters.class.getClassLoader());
		parcel.recycle();

		assertEquals("Hour", copy.getHand(3).getName());
		assertEquals(clock.getClockIndex(), copy.getClockIndex());
		assertFalse(copy.isElementVisible(4));
		assertArrayEquals(contentOf(clock), contentOf(copy));
	}
}
