import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;

// The sketch is started as main() starts it, in its own window (under Xvfb where there is no display).
public class RelResumeTest {

	relResume_1 sketch;

	relResume_1 start(relResume_1 s, String... options) throws Exception {
		sketch = s;
		PApplet.runSketch(PApplet.append(options, "relResume_1"), s);
		frames(2);
		return s;
	}

	// waits for n more frames; fails when the animation thread has stopped
	void frames(int n) throws InterruptedException {
		int end = sketch.frameCount + n;
		for (int i = 0; sketch.frameCount < end; i++) {
			assertTrue("the sketch stopped drawing", i < 1000);
			Thread.sleep(10);
		}
	}

	@After
	public void close() {
		sketch.dispose();
		sketch.frame.dispose();
	}

	static String names(Object[] items) throws Exception {
		String s = "";
		for (Object item : items)
			s += (s.isEmpty() ? "" : ",") + item.getClass().getDeclaredField("name").get(item);
		return s;
	}

	@Test
	public void startLoadsTheShippedResume() throws Exception {
		relResume_1 s = start(new relResume_1());
		assertEquals(800, s.width);
		assertEquals(600, s.height);
		assertEquals("Acme Studio,Pixel Works,Northwind Labs", names(s.CompanyList));
		assertEquals("Weather Wall,Shop Portal,Sound Garden,Data Atlas,Robot Arm", names(s.ProjectList));
		assertEquals("Processing,Java,HTML/CSS,JavaScript,Photoshop,C++,Python", names(s.ToolList));
		assertEquals("Visualization,Animation,OOP,Layout,UI Design,Teamwork,Audio,Electronics,Data Mining", names(s.SkillList));
		assertEquals(16, s.ToolsAndSkillList.length);
		assertEquals("Pixel Works", s.getProjectByName("Sound Garden").company.name);
		assertEquals("Sound Garden,Data Atlas", names(s.getCompanyByName("Pixel Works").projectlist));
		assertEquals("Weather Wall,Sound Garden", names(s.getToolByName("Java").projectlist));
		assertEquals("OOP,Audio", names(s.getToolByName("Java").skilllist));
		assertEquals("Java,C++", names(s.getSkillByName("OOP").toollist));
		assertEquals("A media lab working on sound and data visualization for museums.", s.getCompanyByName("Pixel Works").comment);
		assertEquals("", s.getProjectByName("Sound Garden").weblocation);
	}
}
