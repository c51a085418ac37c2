/*
 * Wraps one League, LeagueListing or Franchise, one per constructor, together with a free-text
 * label and subtitle. The display name and id are taken from whichever reference is set. Equality
 * and hashing use the three references plus the label, so two holders over the same source differ
 * when their labels differ. The subtitle is ignored by both equals and hashCode.
 */
package unnamed;

public class SourceHolder {
	public Franchise tertiaryRef;
	public LeagueListing secondaryRef;
	public League primaryRef;
	public String label;
	public String subtitle;
	
	public SourceHolder(final League ref) {
		this.primaryRef = ref;
	}
	public SourceHolder(final LeagueListing ref) {
		this.secondaryRef = ref;
	}
	public SourceHolder(final Franchise ref) {
		this.tertiaryRef = ref;
	}
	
	public boolean hasPrimary() {
		return primaryRef != null;
	}
	
	public boolean hasTertiary() {
		return tertiaryRef != null;
	}
	
	public boolean hasSecondary() {
		return secondaryRef != null;
	}
	
	public String getDisplayName() {
		// The checks run primary, then tertiary, then secondary, so a listing supplies its sort
		// key only when neither a league nor a franchise is set. With no reference set, the name
		// is "???".
		return hasPrimary() ? primaryRef.getName() : hasTertiary() ? tertiaryRef.getName() : hasSecondary() ? secondaryRef.getSortKey() : "???";
	}
	
	public int getDisplayId() {
		// Uses the same order as getDisplayName, so the id always comes from the same reference as
		// the name. With no reference set, the id is -1.
		return hasPrimary() ? primaryRef.getId() : hasTertiary() ? tertiaryRef.getId() : hasSecondary() ? secondaryRef.getIndex() : -1;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	public String getLabel() {
		return label;
	}
	
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSubtitle() {
		return this.subtitle;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		
		SourceHolder that = (SourceHolder) o;
		
		// Each field test treats two nulls as equal and otherwise defers to that field's own
		// equals.
		if (primaryRef != null ? !primaryRef.equals(that.primaryRef) : that.primaryRef != null) return false;
		if (secondaryRef != null ? !secondaryRef.equals(that.secondaryRef) : that.secondaryRef != null) return false;
		if (label != null ? !label.equals(that.label) : that.label != null) return false;
		return !(tertiaryRef != null ? !tertiaryRef.equals(that.tertiaryRef) : that.tertiaryRef != null);
	}
	
	@Override
	public int hashCode() {
		int result = primaryRef != null ? primaryRef.hashCode() : 0;
		result = 31 * result + (secondaryRef != null ? secondaryRef.hashCode() : 0);
		result = 31 * result + (tertiaryRef != null ? tertiaryRef.hashCode() : 0);
		result = 31 * result + (label != null ? label.hashCode() : 0);
		return result;
	}
}
