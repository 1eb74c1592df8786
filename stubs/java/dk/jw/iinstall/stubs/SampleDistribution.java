/*
 * Stand-in for the tool that builds distributions, which is not part of this code and cannot be
 * had here. It builds a small sample distribution through the common classes' own calls and
 * writes it as <folder>/data/iinstall.dist, with a placeholder save file for each object
 * (<folder>/data/g<group>o<object>.savf), so that the installer finds it once <folder> is on its
 * classpath.
 */
package dk.jw.iinstall.stubs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import dk.jw.iinstall.common.DistObject;
import dk.jw.iinstall.common.OneGroup;
import dk.jw.iinstall.common.OneObject;

public final class SampleDistribution {

	private SampleDistribution() {
	}

	/**
	 * Usage: SampleDistribution [folder], target/sample when none is given.
	 */
	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "target/sample");
		write(folder);
		System.out.println("Sample distribution written to " + new File(folder, "data"));
	}

	public static void write(File folder) throws IOException {
		DistObject dist = new DistObject();
		dist.clear();
		dist.setDispTitle("Sample Tools");
		dist.setWelcomeText("Welcome to Sample Tools.\n\nThis sample installs a library, a program, an IFS folder and a file in it.");
		dist.setIncludeWelcomeText(true);
		dist.setLicenseAgreementText("Sample Tools license agreement.\n\nUse it as you like, at your own risk.");
		dist.setIncludeLicenseAgreementText(true);
		dist.setFinishText("Sample Tools is installed.\n\nThe programs are in library IITOOLS.");
		dist.setIncludeFinishText(true);

		OneGroup programs = new OneGroup();
		programs.setGroupName("Programs");
		programs.addOneObject(OneObject.IFSFOLDER, "/QSYS.LIB/IISAMPLE.LIB", false, "", OneObject.IFSEXISTOVERWRITE, false);
		programs.addOneObject(OneObject.IFSFILE, "/QSYS.LIB/IITOOLS.LIB/IICMD.PGM", false, "", OneObject.IFSEXISTSTOP, true);
		dist.groupList.add(programs);

		OneGroup documents = new OneGroup();
		documents.setGroupName("Documentation");
		documents.addOneObject(OneObject.IFSFOLDER, "/iisample", false, "", OneObject.IFSEXISTOVERWRITE, false);
		documents.addOneObject(OneObject.IFSFILE, "/iisample/readme.txt", false, "", OneObject.IFSEXISTSTOP, true);
		dist.groupList.add(documents);

		File data = new File(folder, "data");
		Files.createDirectories(data.toPath());
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(data, "iinstall.dist")))) {
			out.writeObject(dist);
		}
		for (int g = 0; g < dist.groupList.size(); g++) {
			OneGroup group = (OneGroup) dist.groupList.get(g);
			for (int o = 0; o < group.objlist.size(); o++) {
				OneObject object = (OneObject) group.objlist.get(o);
				String name = "g" + (g + 1) + "o" + (o + 1) + ".savf";
				Files.write(new File(data, name).toPath(),
						("Placeholder save file of " + object.getObjPath() + "\n").getBytes(StandardCharsets.UTF_8));
			}
		}
	}
}
