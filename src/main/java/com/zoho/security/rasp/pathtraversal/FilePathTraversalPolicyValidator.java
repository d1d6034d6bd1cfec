/*
 * Screens a single file access against path-traversal policies before the access happens. When a
 * policy enables built-in detections, the raw path is checked for a ".." segment, but only if
 * RASPUtil reports the path as user-provided. Otherwise the policy's custom file rules are matched
 * against the canonical path, optionally narrowed to the access type. Any hit goes to the base
 * class action handling. On the error path, a FileNotFoundException is recorded as a low-severity
 * event when built-ins are on. Nothing is checked after execution.
 */
package com.zoho.security.rasp.pathtraversal;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.attack.AttackMeta;
import com.zoho.security.core.event.WAFOrgEvent;
import com.zoho.security.core.type.DiskFileItem;
import com.zoho.security.core.type.def.DiskFileDefinition;
import com.zoho.security.rasp.RASPValidator;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import com.zoho.security.rasp.ssrf.RASPUtil;
import com.zoho.security.util.WAFCommonUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FilePathTraversalPolicyValidator extends RASPValidator<FilePathTraversalPolicy> {

	private static final Logger LOGGER = Logger.getLogger(FilePathTraversalPolicyValidator.class.getName());

	/**
	 * The file item for which detection is applied.
	 */
	private DiskFileItem diskFileItem;

	public FilePathTraversalPolicyValidator(WAFContext wafContext, Collection<FilePathTraversalPolicy> raspPolicies,
			DiskFileItem diskFileItem) {
		super(wafContext, raspPolicies);
		this.diskFileItem = diskFileItem;
	}

	@Override
	protected RASPProtectionErrorCode getBlockErrorCode() {
		return RASPProtectionErrorCode.FILE_PATH_TRAVERSAL_ATTACK_BLOCKED;
	}
	
	@Override
	protected void evaluatePolicyBeforeExecution(FilePathTraversalPolicy filePathTraversalPolicy) throws RASPException {
		// Built-in and custom checks are exclusive here: a policy with built-ins enabled never has
		// its file rules consulted.
		if (filePathTraversalPolicy.isUseBuiltInDetectionsEnabled()) {
			// getPath keeps the path as given, so ".." segments have not been resolved away yet.
			String filePath = diskFileItem.getFile().getPath();
			// builtin
			if (RASPUtil.isUserProvidedValue(filePath)) {
				// Either separator counts, and a path ending in a bare ".." segment too.
				if ((filePath.replace('\\', '/') + "/").contains("../")) { // No I18N
					Attack attack = new Attack("File Path Traversal Attack", AttackMeta.PATH_TRAVERSAL,
							WAFOrgEvent.SEVERITY_TYPE.HIGH, filePath);
					doActionOnAttackBeforeExecution(filePathTraversalPolicy, attack);
				}
			}
		} else if (WAFCommonUtil.isValid(filePathTraversalPolicy.getFileRules())) {
			// custom rules
			try {
				// Canonicalisation resolves ".." and links, so the rule regexes see the real
				// target. It can throw IOException, which is handled in the catch below.
				String filePath = diskFileItem.getFile().getCanonicalPath();
				DiskFileDefinition.ACCESS_TYPE fileAccessType = diskFileItem.getAccessType();
				// Every rule is tried in turn. Under an EVENT action several rules can each record
				// an attack, while a BLOCK throws on the first match.
				for (FileRASPRule filePathTraversalRule : filePathTraversalPolicy.getFileRules()) {
					boolean isMatched = evaluateRule(filePathTraversalRule, filePath);
					if (isMatched) {
						// A null operation set makes the rule apply to every access type.
						// Otherwise the item's access type must be known and listed in the rule.
						if (filePathTraversalRule.getFileOperations() == null) {
							Attack attack = new Attack(
									"File Path Traversal Attack Rule Match RuleName: " + filePathTraversalRule.name,
									AttackMeta.PATH_TRAVERSAL, WAFOrgEvent.SEVERITY_TYPE.HIGH, filePath);
							doActionOnAttackBeforeExecution(filePathTraversalPolicy, attack);
						} else if (fileAccessType != null
								&& filePathTraversalRule.getFileOperations().contains(fileAccessType)) {
							Attack attack = new Attack(
									"File Path Traversal Attack Rule Match RuleName: " + filePathTraversalRule.name,
									AttackMeta.PATH_TRAVERSAL, WAFOrgEvent.SEVERITY_TYPE.HIGH, filePath);
							doActionOnAttackBeforeExecution(filePathTraversalPolicy, attack);
						}
					}
				}
			} catch (IOException e) {
				// An IOException skips all remaining rules for this policy and only logs, so the
				// file access is not blocked.
				LOGGER.log(Level.SEVERE, "Exception: {0} occurred while validating the File rules. FileName: {1}",
						new Object[] { e.getMessage(), diskFileItem.getFileName() });
			}
		}
	}
	
	/**
	 * Path checks all happen before execution.
	 */
	@Override
	protected void evaluatePolicyAfterExecution(FilePathTraversalPolicy policy) {}

	@Override
	protected void evaluatePolicyOnError(FilePathTraversalPolicy policy, Throwable error) {
		if (policy.isUseBuiltInDetectionsEnabled()) {
			// Only FileNotFoundException counts. The attack carries the exception message in its
			// name and is built without the path as data.
			if (error instanceof FileNotFoundException) {
				Attack attack = new Attack("File Not Found Exception: " + error.getMessage(),
						AttackMeta.PATH_TRAVERSAL, WAFOrgEvent.SEVERITY_TYPE.LOW);
				doActionOnAttackOnExecutionError(policy, error, attack);
			}
		}
		
	}


}
