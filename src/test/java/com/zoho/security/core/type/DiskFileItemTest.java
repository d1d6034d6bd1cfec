/*
 * Wraps a real temp file in a DiskFileItem and checks its name, content, access-type properties,
 * type and parsed DIRECTORY component.
 */
package com.zoho.security.core.type;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.security.core.type.def.DiskFileDefinition;
import com.zoho.security.core.type.def.DiskFileDefinition.DISK_FILE_COMPONENT;
import com.zoho.security.core.type.def.DiskFileDefinition.DISK_FILE_PROPERTY;
import com.zoho.security.core.type.def.HttpRequestDefinition;
import com.zoho.security.core.type.def.TypeDefinition;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DiskFileItemTest {
	@Test
	void readsContentPropertiesAndDirectory(@TempDir Path dir) throws Exception {
		Path file = Files.writeString(dir.resolve("a.txt"), "hello");
		DiskFileItem item = new DiskFileItem(file.toFile(), DiskFileDefinition.ACCESS_TYPE.READ);
		assertEquals("a.txt", item.getFileName());
		assertEquals("hello", item.getContent());
		// A property is true only for the access type given to the constructor: READ access gives
		// READ true, and CREATE and DELETE false.
		assertEquals(true, item.getProperty(DISK_FILE_PROPERTY.READ));
		assertEquals(false, item.getProperty(DISK_FILE_PROPERTY.CREATE));
		assertEquals(false, item.getProperty(DISK_FILE_PROPERTY.DELETE));
		assertEquals(true, new DiskFileItem(file.toFile(), DiskFileDefinition.ACCESS_TYPE.DELETE).getProperty(DISK_FILE_PROPERTY.DELETE));
		assertEquals(TypeDefinition.TYPE.DISK_FILE, item.getType());
		// DIRECTORY is the first component, and its parsed value is the parent directory's path
		// string.
		assertSame(DISK_FILE_COMPONENT.DIRECTORY, item.getComponents().get(0));
		assertEquals(dir.toString(), item.getParsedComponentValue(DISK_FILE_COMPONENT.DIRECTORY).getValue());
		// A component from the HTTP request definition does not belong to a disk file, so its
		// parsed value is null.
		assertNull(item.getParsedComponentValue(HttpRequestDefinition.HTTP_REQUEST_COMPONENT.PATH));
		// The content of a file that does not exist is null, with no exception.
		assertNull(new DiskFileItem(dir.resolve("missing").toFile(), DiskFileDefinition.ACCESS_TYPE.CREATE).getContent());
	}
}
