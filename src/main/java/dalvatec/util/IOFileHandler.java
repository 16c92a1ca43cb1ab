package dalvatec.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * Copying and deleting of files and directory trees.
 */
public class IOFileHandler {
	private IOFileHandler() {
	}

	/** Copies a file byte for byte, replacing the target. */
	public static void copyFile(String from, String to) throws IOException {
		Files.copy(Paths.get(from), Paths.get(to), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the whole tree below fromDir into toDir, creating the directories needed. */
	public static void copyFiles(String fromDir, String toDir) throws IOException {
		Path from = Paths.get(fromDir);
		Path to = Paths.get(toDir);
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(target);
				else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}

	/** Deletes the directory with everything below it; symbolic links are removed, not followed. */
	public static void deleteDirectory(String dir) {
		try (Stream<Path> paths = Files.walk(Paths.get(dir))) {
			for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
