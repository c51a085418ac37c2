/*
 * Value holding a named slot's position (index out of total) and its start and end times; equality
 * and hash cover all five fields, and any of the object fields may be null.
 */
package unnamed;

import org.joda.time.DateTime;

public class ScheduleSlot {
	private String name;
	private int index;
	private int total;
	private DateTime start;
	private DateTime end;

	public ScheduleSlot(final int total, final DateTime start, final String name, final int index, final DateTime end) {
		super();
		this.name = name;
		this.index = index;
		this.total = total;
		this.start = start;
		this.end = end;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		final ScheduleSlot that = (ScheduleSlot) o;

		if (index != that.index) {
			return false;
		}
		if (total != that.total) {
			return false;
		}
		// Null-safe checks: two nulls count as equal and a null never equals a non-null; DateTime
		// equality also compares chronology and zone, so the same instant in two zones differs.
		if (end != null ? !end.equals(that.end) : that.end != null) {
			return false;
		}
		if (name != null ? !name.equals(that.name) : that.name != null) {
			return false;
		}
		if (start != null ? !start.equals(that.start) : that.start != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result;
		// Null fields contribute 0, matching how equals handles nulls.
		result = (name != null ? name.hashCode() : 0);
		result = 31 * result + index;
		result = 31 * result + total;
		result = 31 * result + (start != null ? start.hashCode() : 0);
		result = 31 * result + (end != null ? end.hashCode() : 0);
		return result;
	}

	public DateTime getEnd() {
		return end;
	}

	public int getIndex() {
		return index;
	}

	public DateTime getStart() {
		return start;
	}

	public int getTotal() {
		return total;
	}
}
