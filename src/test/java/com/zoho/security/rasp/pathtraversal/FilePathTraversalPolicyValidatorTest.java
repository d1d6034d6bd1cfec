/*
 * Checks the file path traversal validator with one policy at a time. Built-in detection blocks a
 * path with .. that also appears in the request. FILE_RULES match only for their listed
 * operations, disabled rules stay silent, and a FileNotFoundException is reported through
 * validateError.
 */
package com.zoho.security.rasp.pathtraversal;

import static com.zoho.security.rasp.RASPTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.agent.WAFContext;
import com.zoho.security.core.attack.Attack;
import com.zoho.security.core.type.DiskFileItem;
import com.zoho.security.core.type.def.DiskFileDefinition.ACCESS_TYPE;
import com.zoho.security.rasp.error.RASPException;
import com.zoho.security.rasp.error.RASPProtectionErrorCode;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Path;
import java.util.List;

class FilePathTraversalPolicyValidatorTest {

	@TempDir
	Path dir;

	/**
	 * Parses one policy from JSON and binds it, together with the file access, to the given
	 * context.
	 */
	static FilePathTraversalPolicyValidator validator(WAFContext c, String policy, File file, ACCESS_TYPE type) throws Exception {
		return new FilePathTraversalPolicyValidator(c, List.of(new FilePathTraversalPolicy(json(policy))), new DiskFileItem(file, type));
	}

	@ParameterizedTest
	@ValueSource(strings = { "/files/../secret.txt", "/files/.." })
	void blocksTraversalInUserProvidedPath(String relative) throws Exception {
		// The same absolute path with .. is placed in the request query, so the traversal appears
		// in user input. Both a file under .. and a path ending in .. must be blocked.
		String path = dir + relative;
		WAFContext context = begin(agent(dir), "GET", "http://localhost/download?file=" + path);
		String policy = "{NAME:p,USE_BUILTIN_DETECTIONS:true,ACTION:{TYPE:BLOCK}}";
		RASPException e = assertThrows(RASPException.class, validator(context, policy, new File(path), ACCESS_TYPE.READ)::validateBefore);
		assertEquals(RASPProtectionErrorCode.FILE_PATH_TRAVERSAL_ATTACK_BLOCKED, e.getErrorCode());
		assertTrue(context.getAttacks().get(0).isBlocked());
	}

	@Test
	void fileRulesAndMissingFile() throws Exception {
		WAFContext context = new WAFContext(null);
		// Rule conf applies only to CREATE and UPDATE. Rule keys lists no operations and fires on
		// a DELETE. Rule off is disabled, so its catch-all '.' stays silent. The Java text '\\\\.'
		// becomes '\\.' in JSON and \. in the regex.
		String rules = "{NAME:p,ACTION:{TYPE:EVENT},FILE_RULES:[{NAME:conf,REGEX:'/conf/app\\\\.properties$',FILE_OPERATIONS:'CREATE,UPDATE'},"
				+ "{NAME:keys,REGEX:'\\\\.key$'},{NAME:off,ENABLED:false,REGEX:'.'}]}";
		File conf = new File(dir + "/logs/../conf/app.properties");
		// READ is not one of conf's operations, so no attack is recorded until the UPDATE below.
		validator(context, rules, conf, ACCESS_TYPE.READ).validateBefore();
		assertTrue(context.getAttacks().isEmpty());
		validator(context, rules, conf, ACCESS_TYPE.UPDATE).validateBefore();
		validator(context, rules, new File(dir + "/a.key"), ACCESS_TYPE.DELETE).validateBefore();
		// With built-in detections on, a FileNotFoundException is recorded under a name built from
		// its message.
		validator(context, "{NAME:b,USE_BUILTIN_DETECTIONS:true,ACTION:{TYPE:EVENT}}", conf, ACCESS_TYPE.READ)
				.validateError(new FileNotFoundException("app.properties"));
		assertEquals(List.of("File Path Traversal Attack Rule Match RuleName: conf", "File Path Traversal Attack Rule Match RuleName: keys",
				"File Not Found Exception: app.properties"), context.getAttacks().stream().map(Attack::getAttackName).toList());
		// EVENT actions record attacks without blocking.
		assertFalse(context.getAttacks().get(0).isBlocked());
	}
}
