/**
 * 事件: one script with what starts it. Scene events come from /bin/s<scene>e.txt, NPC talk from
 * /bin/s<scene>c.txt and the special auto events from /bin/autoevent.txt (see EventManager).
 */
public final class Event {
	/** Script lines, each cut into words at ","; the first word is the command. */
	String[][] script;
	/** The NPC talked to; null for events not started by talking. */
	MySprite chatSprite;
	/**
	 * Special auto events: scene, type, a, b. Type 0 puts the camera on x a, y b; type 1 on the role
	 * with id a.
	 */
	short[] focus;
	/** Id kept in GameData.finishedEvent; an event whose id is finished does not start again. */
	int id;
	/** 1 auto (starts when the leader touches the area), 2 manual (confirm key), 3 jump. */
	byte type;
	/** Trigger area x, y, w, h in map pixels. */
	short[] area;
	/** Event ids: +id must be finished and -id must not; null or {0} for none. */
	int[] preEvent;
}
