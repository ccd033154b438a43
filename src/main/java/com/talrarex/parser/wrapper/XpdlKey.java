package com.talrarex.parser.wrapper;

/**
 * Builds the translation key of an XPDL element: the element's kind, then the ids from the package
 * down, joined by '.'; a description key adds ".desc". For package "pkg", process "proc":
 * <ul>
 * <li>package: {@code package.pkg}</li>
 * <li>process: {@code process.pkg.proc}, its description {@code process.pkg.proc.desc}</li>
 * <li>process-name mask: {@code processNameMask.pkg.proc}</li>
 * <li>activity "act": {@code activity.pkg.proc.act}</li>
 * <li>participant "role" of the package: {@code participant.pkg.role}, of the process:
 * {@code participant.pkg.proc.role}</li>
 * </ul>
 */
public class XpdlKey {

	private final String kind;
	private final String ids;

	private XpdlKey(String kind, String ids) {
		this.kind = kind;
		this.ids = ids;
	}

	public static XpdlKey forPackage(String packageId) {
		return new XpdlKey("package", packageId);
	}

	public XpdlKey forProcess(String processDefId) {
		return new XpdlKey("process", ids + "." + processDefId);
	}

	public XpdlKey forParticipant(String participantId) {
		return new XpdlKey("participant", ids + "." + participantId);
	}

	public XpdlKey forActivity(String activityDefId) {
		return new XpdlKey("activity", ids + "." + activityDefId);
	}

	public XpdlKey forProcessNameMask() {
		return new XpdlKey("processNameMask", ids);
	}

	public String getKey() {
		return kind + "." + ids;
	}

	public String getKeyDesc() {
		return getKey() + ".desc";
	}
}
