/**
 * A pay service that takes the keys and touches while its pay dialog is open (Game.smsservice).
 * Nothing in this build creates one, so the pay screen is always QQAndroidPayCenter.
 */
public interface PayCenter {
	void keyPressed(int keyCode);

	void pointerPressed(int x, int y);
}
