/*
 * Stand-in for MicroEmulator's javax.microedition.lcdui.DateField (microemu-midp 2.0.4), with the
 * command listener of its editors. MicroEmulator's own keeps the time of day that its time editor
 * sets apart from the value that getDate() returns, and saving its date editor drops the time of
 * day; a phone's DateField gives the edited date with the edited time of day. This one keeps one
 * value: the date editor sets its day, the time editor its time of day, getDate() returns it and
 * setDate shows both. It edits with MicroEmulator's editors (DateCanvas, TimeCanvas). Its class
 * must come before microemu-midp's on the class path (the stubs JAR first).
 */
package javax.microedition.lcdui;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateField extends Item {

	public static final int DATE = 1;

	public static final int TIME = 2;

	public static final int DATE_TIME = 3;

	private static final int[] DAY = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH };

	private static final int[] TIME_OF_DAY = { Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND };

	private static final Command saveCommand = new Command("Save", Command.OK, 0);

	private static final Command backCommand = new Command("Back", Command.BACK, 0);

	private Date date;

	private final String label;

	private int mode;

	/** The shown value: a row for the date and one for the time, as the mode asks. */
	private ChoiceGroup dateTime;

	private final DateCanvas dateCanvas = new DateCanvas();

	private final TimeCanvas timeCanvas = new TimeCanvas();

	private final CommandListener dateTimeListener = new CommandListener() {
		public void commandAction(Command command, Displayable screen) {
			if (command == saveCommand) {
				Calendar edited = Calendar.getInstance();
				edited.setTime(screen == dateCanvas ? dateCanvas.getTime() : timeCanvas.getTime());
				// The editors show whole minutes.
				edited.set(Calendar.SECOND, 0);
				edited.set(Calendar.MILLISECOND, 0);
				Calendar value = Calendar.getInstance();
				value.setTime(date != null ? date : new Date(0));
				int[] fields = screen == dateCanvas ? DAY : TIME_OF_DAY;
				for (int i = 0; i < fields.length; i++) {
					value.set(fields[i], edited.get(fields[i]));
				}
				setDate(value.getTime());
			}
			getOwner().currentDisplay.setCurrent(owner);
		}
	};

	public DateField(String label, int mode) {
		this(label, mode, null);
	}

	public DateField(String label, int mode, TimeZone timeZone) {
		super(null);
		this.label = label;
		setInputMode(mode);
		Displayable[] editors = { dateCanvas, timeCanvas };
		for (int i = 0; i < editors.length; i++) {
			editors[i].addCommand(saveCommand);
			editors[i].addCommand(backCommand);
			editors[i].setCommandListener(dateTimeListener);
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		updateDateTimeString();
	}

	public int getInputMode() {
		return mode;
	}

	public void setInputMode(int mode) {
		if (mode < DATE || mode > DATE_TIME) {
			throw new IllegalArgumentException();
		}
		this.mode = mode;
		dateTime = new ChoiceGroup(label, Choice.IMPLICIT, false);
		if ((mode & DATE) != 0) {
			dateTime.append("", null);
		}
		if ((mode & TIME) != 0) {
			dateTime.append("", null);
		}
		updateDateTimeString();
	}

	boolean isFocusable() {
		return true;
	}

	int getHeight() {
		return super.getHeight() + dateTime.getHeight();
	}

	int paint(Graphics g) {
		super.paintContent(g);
		g.translate(0, super.getHeight());
		dateTime.paint(g);
		g.translate(0, -super.getHeight());
		return getHeight();
	}

	void setFocus(boolean state) {
		super.setFocus(state);
		dateTime.setFocus(state);
	}

	/** Opens the editor of the chosen row, at the value or, without one, now (the time at 12:00). */
	boolean select() {
		dateTime.select();
		Calendar shown = Calendar.getInstance();
		if (date != null) {
			shown.setTime(date);
		}
		if (dateTime.getSelectedIndex() == 0 && (mode & DATE) != 0) {
			dateCanvas.setTime(shown.getTime());
			getOwner().currentDisplay.setCurrent(dateCanvas);
		} else {
			if (date == null) {
				shown.set(Calendar.HOUR_OF_DAY, 12);
				shown.set(Calendar.MINUTE, 0);
			}
			timeCanvas.setTime(shown.getTime());
			getOwner().currentDisplay.setCurrent(timeCanvas);
		}
		return true;
	}

	int traverse(int gameKeyCode, int top, int bottom, boolean action) {
		return dateTime.traverse(gameKeyCode, top, bottom, action);
	}

	private void updateDateTimeString() {
		Calendar cal = Calendar.getInstance();
		if (date != null) {
			cal.setTime(date);
		}
		int minutes = cal.get(Calendar.MINUTE);
		if ((mode & DATE) != 0) {
			dateTime.set(0, date == null ? "[date]"
					: cal.get(Calendar.DAY_OF_MONTH) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.YEAR), null);
		}
		if ((mode & TIME) != 0) {
			dateTime.set(mode == DATE_TIME ? 1 : 0, date == null ? "[time]"
					: cal.get(Calendar.HOUR_OF_DAY) + ":" + (minutes < 10 ? "0" : "") + minutes, null);
		}
	}
}
