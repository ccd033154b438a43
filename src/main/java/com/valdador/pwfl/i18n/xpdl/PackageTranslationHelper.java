/*
 * Static lookups of translated names and descriptions for XPDL packages, processes, activities and
 * roles. Each method builds a key with the XpdlKey chain and asks a new I18Nxpdl, created for the
 * current thread's locale from LocaleContextHolder, for the text. The process, activity and
 * description lookups return null without any lookup when their id is blank. Role lookups use a
 * process-scoped key when a process id is given and a package-level key otherwise.
 */
package com.valdador.pwfl.i18n.xpdl;

import com.talrarex.i18n.I18Nxpdl;
import com.talrarex.parser.wrapper.XpdlKey;

import org.apache.commons.lang.StringUtils;
import org.springframework.context.i18n.LocaleContextHolder;

public class PackageTranslationHelper {

	/**
	 * Builds the role key scoped to one process; the overload below builds the package-level key,
	 * with no process in the chain.
	 */
	private static String generateXpdlRoleKey(String packageId, String processDefId, String roleId) {
		return XpdlKey.forPackage(packageId).forProcess(processDefId).forParticipant(roleId).getKey();
	}

	private static String generateXpdlRoleKey(String packageId, String roleId) {
		return XpdlKey.forPackage(packageId).forParticipant(roleId).getKey();
	}

	public static String getRoleName(String packageId, String processDefId, String roleId) {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		if (StringUtils.isNotBlank(processDefId)) {
			// Both the process-scoped and the package-level role key are passed, the same pair
			// that isRoleTranslationExists checks in that order.
			return xpdl.getString(generateXpdlRoleKey(packageId, processDefId, roleId),
					generateXpdlRoleKey(packageId, roleId));
		}
		// With a blank processDefId only the package-level role key is used.
		return xpdl.getString(generateXpdlRoleKey(packageId, roleId));
	}

	public static String getProcessName(String packageId, String processDefId) {
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKey());
	}

	/**
	 * Unlike the two-argument overload, this one has no blank check; the name comes from the
	 * process-name-mask key and replaces every "process_name_mask" text in mask, e.g. mask
	 * "[process_name_mask] (copy)" with name "Invoice" gives "[Invoice] (copy)".
	 */
	public static String getProcessName(String packageId, String processDefId, String mask) {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		String name = xpdl.getString(
				XpdlKey.forPackage(packageId).forProcess(processDefId).forProcessNameMask().getKey());
		return mask.replace("process_name_mask", name);
	}

	public static String getProcessDescription(String packageId, String processDefId) {
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		// getKeyDesc instead of getKey selects the description key of the same process.
		return xpdl.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).getKeyDesc());
	}

	public static String getPackageName(String packageId) {
		if (StringUtils.isBlank(packageId)) {
			return null;
		}
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(XpdlKey.forPackage(packageId).getKey());
	}

	public static String getActivityName(String packageId, String processDefId, String activityDefId) {
		// A blank processDefId returns null without a lookup, even when packageId and
		// activityDefId are set.
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl
				.getString(XpdlKey.forPackage(packageId).forProcess(processDefId).forActivity(activityDefId).getKey());
	}

	public static String getActivityDescription(String packageId, String processDefId, String activityDefId) {
		if (StringUtils.isBlank(processDefId)) {
			return null;
		}
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		return xpdl.getString(
				XpdlKey.forPackage(packageId).forProcess(processDefId).forActivity(activityDefId).getKeyDesc());
	}

	/**
	 * Returns true as soon as the process-scoped key has a translation; otherwise, or when
	 * processDefId is blank, the answer rests on the package-level key alone.
	 */
	public static boolean isRoleTranslationExists(String packageId, String processDefId, String roleId) {
		I18Nxpdl xpdl = new I18Nxpdl(LocaleContextHolder.getLocale());
		if (StringUtils.isNotBlank(processDefId)) {
			String key = generateXpdlRoleKey(packageId, processDefId, roleId);
			if (xpdl.containsTranslation(key)) {
				return true;
			}
		}
		String key = generateXpdlRoleKey(packageId, roleId);
		return xpdl.containsTranslation(key);
	}
}
