import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The virtual keypad turns touches into held game keys and lets them go. */
public class VKeyTest {
	private byte oldState;
	private int w, h;

	@Before
	public void canvas() {
		Emu.device();
		Package.init("/00");
		if (SceneCanvas.self == null) {
			VKey.init();
			new SceneCanvas();
		}
		// On the blank screen a key only lands in the held set.
		oldState = SceneCanvas.state;
		SceneCanvas.state = SceneCanvas.STATE_NONE;
		SceneCanvas.self.pressedKey = null;
		w = VKey.fullScreenWidth;
		h = VKey.fullScreenHeight;
	}

	@After
	public void restore() {
		VKey.pointerReleased(0, 0);
		SceneCanvas.state = oldState;
	}

	private static int[] held() {
		return SceneCanvas.self.pressedKey;
	}

	@Test
	public void padHoldsDirectionWhileTouchedAndDragTurnsIt() {
		assertEquals(480, w);
		assertEquals(320, h);
		VKey.showFour_Direction = true;
		// The pad is the 78-pixel square at the bottom left, centred at (40, h - 40).
		VKey.pointerPressed(10, h - 40);
		assertArrayEquals(new int[] { 2 }, held());
		VKey.pointerDragged(40, h - 70);
		assertArrayEquals(new int[] { 1 }, held());
		VKey.pointerDragged(70, h - 40);
		assertArrayEquals(new int[] { 5 }, held());
		VKey.pointerDragged(40, h - 10);
		assertArrayEquals(new int[] { 6 }, held());
		VKey.pointerReleased(40, h - 10);
		assertNull(held());

		// Sliding off the pad lets go.
		VKey.pointerPressed(10, h - 40);
		VKey.pointerDragged(200, 100);
		assertNull(held());
		VKey.pointerReleased(200, 100);

		// A hidden pad does not react.
		VKey.showFour_Direction = false;
		VKey.pointerPressed(10, h - 40);
		assertNull(held());
	}

	@Test
	public void confirmAndReturnIconsPress8AndRightSoft() {
		VKey.show_ok = true;
		VKey.show_cancel = true;
		int x = w - 40;
		VKey.pointerPressed(x, h - 78);
		assertArrayEquals(new int[] { 8 }, held());
		VKey.pointerReleased(x, h - 78);
		assertNull(held());
		VKey.pointerPressed(x, h - 26);
		assertArrayEquals(new int[] { Key.RIGHT_SOFT }, held());
		VKey.pointerReleased(x, h - 26);
		assertNull(held());

		VKey.show_ok = false;
		VKey.show_cancel = false;
		VKey.pointerPressed(x, h - 78);
		VKey.pointerPressed(x, h - 26);
		assertNull(held());
	}
}
