import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.KeyEvent;
import processing.event.MouseEvent;
import traer.physics.Particle;

// The sketch is started as main() starts it, in its own window (under Xvfb where there is no display),
// and driven by mouse and key events through its own event queue.
public class RelResumeTest {

	// the résumé of src/test/own: a company, an unknown element, a project with no tool, a project with no employer
	static final String OWN = "--sketch-path=" + new File("src/test/own").getAbsolutePath();

	relResume_1 sketch;

	relResume_1 start(relResume_1 s, String... options) throws Exception {
		sketch = s;
		// Options go before the sketch name, because runSketch passes whatever follows the name to
		// the sketch as its own arguments.
		PApplet.runSketch(PApplet.append(options, "relResume_1"), s);
		// Two frames make sure setup() has loaded the résumé before any field is read.
		frames(2);
		return s;
	}

	// waits for n more frames; fails when the animation thread has stopped
	void frames(int n) throws InterruptedException {
		int end = sketch.frameCount + n;
		// At 10 ms a try, 1000 tries give each wait about ten seconds.
		for (int i = 0; sketch.frameCount < end; i++) {
			assertTrue("the sketch stopped drawing", i < 1000);
			Thread.sleep(10);
		}
	}

	// stops drawing so that what the sketch built can be read whole; events are then handled at once
	void pause() throws InterruptedException {
		sketch.noLoop();
		// Lets a frame that is already being drawn end before the test reads anything.
		Thread.sleep(200);
	}

	void move(int x, int y) throws Exception {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.MOVE, 0, x, y, 0, 0));
		// Hover effects build up over several frames, so four are drawn before anything is
		// checked.
		frames(4);
	}

	void postClick(int x, int y) {
		sketch.postEvent(new MouseEvent(null, 0, MouseEvent.CLICK, 0, x, y, PApplet.LEFT, 1));
	}

	void click(int x, int y) throws Exception {
		// The pointer is moved there first, so the click is handled over what it hovers.
		move(x, y);
		postClick(x, y);
		frames(2);
	}

	// the middle of icon i of n in a bar shorter than the window, which stands at its right limit
	static int barX(int i, int n) {
		// Icons are 64 wide and 74 apart, with no gap after the last. barX(0, 5) = 800 - 70 - 360
		// + 32 = 402, and barX(1, 3) = 624.
		return 800 - 70 - (74 * n - 10) + 74 * i + 32;
	}

	// a side bar is hovered first near one end, where it stops scrolling:
	// the top end brings it down to 70, the bottom end up to 600 - (74 * n - 10) - 70
	void moveSide(int x, int end, int y) throws Exception {
		move(x, end);
		// Extra frames let the bar scroll all the way to its limit before the pointer moves on.
		frames(4);
		move(x, y);
	}

	void clickSide(int x, int end, int y) throws Exception {
		moveSide(x, end, y);
		click(x, y);
	}

	void moveOnto(relResume_1.ClParticles node) throws Exception {
		// The position is read once, so the node must have settled, or it drifts away from the
		// pointer during the frames move() waits.
		move((int) sketch.convertGS_MS_X(node.p.position().x()), (int) sketch.convertGS_MS_Y(node.p.position().y()));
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

	// the nodes of the graph as name:kind (0 project, 1 tool, 2 skill, 3 company)
	static String graph(relResume_1 s) {
		assertTrue(s.drawit);
		String g = "";
		// The string follows particleList, so the expected strings fix the order in which nodes
		// are added, and an item reached twice shows twice.
		for (relResume_1.ClParticles node : s.particleList)
			g += (g.isEmpty() ? "" : ",") + node.name + ":" + node.tipo;
		assertEquals(s.particleList.length, s.physics.numberOfParticles());
		assertEquals(s.particleList.length - 1, s.physics.numberOfSprings());
		return g;
	}

	@Test
	public void startLoadsTheShippedResume() throws Exception {
		// With no option the default sketch path is used, so the résumé shipped with the sketch is
		// read.
		relResume_1 s = start(new relResume_1());
		assertEquals(800, s.width);
		assertEquals(600, s.height);
		assertEquals("Acme Studio,Pixel Works,Northwind Labs", names(s.CompanyList));
		assertEquals("Weather Wall,Shop Portal,Sound Garden,Data Atlas,Robot Arm", names(s.ProjectList));
		assertEquals("Processing,Java,HTML/CSS,JavaScript,Photoshop,C++,Python", names(s.ToolList));
		assertEquals("Visualization,Animation,OOP,Layout,UI Design,Audio,Electronics,Data Mining,Teamwork", names(s.SkillList));
		// Seven tools and nine skills.
		assertEquals(16, s.ToolsAndSkillList.length);
		assertEquals("Pixel Works", s.getProjectByName("Sound Garden").company.name);
		assertEquals("Sound Garden,Data Atlas", names(s.getCompanyByName("Pixel Works").projectlist));
		assertEquals("Weather Wall,Sound Garden", names(s.getToolByName("Java").projectlist));
		assertEquals("OOP,Audio", names(s.getToolByName("Java").skilllist));
		assertEquals("Java,C++", names(s.getSkillByName("OOP").toollist));
		assertEquals("A media lab working on sound and data visualization for museums.", s.getCompanyByName("Pixel Works").comment);
		assertEquals("", s.getProjectByName("Sound Garden").weblocation);
	}

	@Test
	public void unknownElementIsReportedAndSkipped() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			start(new relResume_1(), OWN);
		} finally {
			// Restored in finally, so a start that fails does not leave later output captured.
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("label unknown : award"));
		assertTrue(printed.toString().contains("Employer missing"));
		assertEquals("Acme Studio", names(sketch.CompanyList));
		// The project with no tool and the one with no employer are both kept, while only the
		// unknown element is dropped.
		assertEquals("Weather Wall,Robot Arm", names(sketch.ProjectList));
		assertNull(sketch.getProjectByName("Robot Arm").company);
	}

	// a résumé of its own holding these elements alone, in a folder of its own
	static String resume(String elements) throws Exception {
		File dir = Files.createTempDirectory("resume").toFile();
		new File(dir, "data").mkdir();
		Files.write(new File(dir, "data/relRes.xml").toPath(), ("<resume>" + elements + "</resume>").getBytes());
		return "--sketch-path=" + dir;
	}

	// a list that a résumé leaves empty shows an empty bar, which can be hovered
	// (the timeout: a start that fails in setup() leaves runSketch() waiting)
	@Test(timeout = 30000)
	public void startWithEmptyLists() throws Exception {
		// projects with no employer and tools with no skill: no company, no skill
		relResume_1 s = start(new relResume_1(), resume("<project><spec name=\"Robot Arm\" year=\"2010\"/><tools name=\"Java\"/></project>"));
		assertEquals("Robot Arm", names(s.ProjectList));
		// These points hover the middle of an empty bar, and the test passes as long as drawing
		// goes on.
		move(400, 568);
		moveSide(768, 80, 300);
		// @After closes only the sketch held last, so the first one is closed here before start()
		// replaces it.
		close();
		// a company alone: no project, no tool, no skill
		s = start(new relResume_1(), resume("<company name=\"Acme Studio\"><comment>A studio</comment></company>"));
		assertEquals("Acme Studio", names(s.CompanyList));
		move(400, 32);
		moveSide(32, 80, 300);
	}

	@Test
	public void hoverNearABarsEndScrollsItBetweenItsLimits() throws Exception {
		relResume_1 s = start(new relResume_1());
		move(768, 80);
		frames(4);
		assertEquals(70, s.mouseScrollVerOffsetRight);
		move(768, 520);
		// More frames are needed, since here the bar scrolls its whole length.
		frames(10);
		// nine skills: 600 - (9 * 64 + 8 * 10) - 70
		assertEquals(-126, s.mouseScrollVerOffsetRight);
	}

	// the test's own sketch stands in for the browser, and keeps the words of the last text it drew
	static class Recorder extends relResume_1 {
		String links = "", shown = "";

		public void link(String url, String target) {
			// The link is recorded instead of opened, so no browser starts.
			links += url + " " + target + ";";
		}

		public void text(String str, float x, float y) {
			// Only the last text drawn is kept, so the asserts see the info box only when it is
			// drawn last in a frame.
			shown = str.replaceAll("\\s+", " ").trim();
			super.text(str, x, y);
		}
	}

	@Test
	public void hoverAnIconShowsItsInfoBox() throws Exception {
		Recorder s = (Recorder) start(new Recorder());
		move(barX(0, 5), 32);
		assertEquals("Weather Wall A wall of screens showing the weather of the world 2002 : Acme Studio", s.shown);
		move(barX(1, 3), 568);
		assertEquals("Pixel Works Toronto 2004-2008 Lead developer", s.shown);
		// Once the bar is down at 70, the middle of icon i is at 102 + 74 * i, which here is the
		// second tool.
		moveSide(32, 80, 102 + 74);
		assertEquals("Java", s.shown);
		moveSide(768, 80, 102);
		assertEquals("Visualization", s.shown);
	}

	@Test
	public void clickAProjectShowsItsCompanyToolsAndSkills() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(0, 5), 32);
		assertEquals("Weather Wall:0,Acme Studio:3,Processing:1,Visualization:2,Animation:2,Java:1,OOP:2", graph(s));
	}

	@Test
	public void clickACompanyShowsItsProjects() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(1, 3), 568);
		assertEquals("Pixel Works:3,Sound Garden:0,Data Atlas:0", graph(s));
	}

	@Test
	public void clickAToolShowsItsProjectsAndTheirSkills() throws Exception {
		relResume_1 s = start(new relResume_1());
		clickSide(32, 80, 102 + 74);
		// OOP shows twice because the graph has one node per path, not one per item.
		assertEquals("Java:1,Weather Wall:0,OOP:2,Sound Garden:0,Audio:2,OOP:2", graph(s));
	}

	@Test
	public void clickASkillShowsItsToolsAndTheirProjects() throws Exception {
		relResume_1 s = start(new relResume_1());
		clickSide(768, 80, 102 + 2 * 74);
		assertEquals("OOP:2,Java:1,Weather Wall:0,Sound Garden:0,C++:1,Robot Arm:0", graph(s));
	}

	@Test
	public void graphIsKeptCentredAndZoomedToFit() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(0, 5), 32);
		// Sixty frames let the springs and the smoothed view settle, and pause() then freezes them
		// so positions and centroid come from one frame.
		frames(60);
		pause();
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (relResume_1.ClParticles node : s.particleList) {
			xMin = Math.min(xMin, node.p.position().x());
			xMax = Math.max(xMax, node.p.position().x());
			yMin = Math.min(yMin, node.p.position().y());
			yMax = Math.max(yMax, node.p.position().y());
		}
		float spanX = xMax - xMin, spanY = yMax - yMin;
		assertTrue(spanX > 20 && spanY > 20);
		assertEquals((xMin + xMax) / 2, s.centroid.x(), 2);
		assertEquals((yMin + yMax) / 2, s.centroid.y(), 2);
		// 100 is added to the span, which is then fitted into 700 by 500; a span 250 wide gives
		// 700 / 350 = 2. The zoom is capped at 4.
		float fit = spanY > spanX ? 500 / (spanY + 100) : 700 / (spanX + 100);
		assertEquals(Math.min(fit, 4), s.centroid.z(), 0.1);
		assertEquals(20, s.rings.size());
		assertSame(s.particleList[0].p, ((relResume_1.ring) s.rings.get(0)).v);
	}

	@Test
	public void hoverANodeFramesItAndShowsItsComment() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(1, 3), 568);
		// The graph settles first, or the node moves away from the pointer.
		frames(40);
		// Index 2 is Data Atlas, after Pixel Works and Sound Garden.
		relResume_1.ClParticles node = s.particleList[2];
		moveOnto(node);
		pause();
		assertSame(node, s.particleOver);
		assertTrue(node.over);
		assertEquals("Ten years of the city's open data on one zoomable map.", s.clickedComment.comment);
	}

	@Test
	public void clickANodeWithALinkOpensIt() throws Exception {
		Recorder s = (Recorder) start(new Recorder());
		click(barX(1, 3), 568);
		frames(40);
		moveOnto(s.particleList[2]);
		click(s.mouseX, s.mouseY);
		assertEquals("http://example.com/dataatlas prodGallFrame;", s.links);
	}

	@Test
	public void clickEmptySpaceFlingsTheNodesAwayFromTheMouse() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(2, 3), 568);
		frames(40);
		relResume_1.ClParticles a = s.particleList[0], b = s.particleList[1];
		relResume_1.ClParticles left = a.p.position().x() < b.p.position().x() ? a : b, right = left == a ? b : a;
		// The point is 50 pixels left of the leftmost of the two nodes, so that none is hovered.
		int x = (int) s.convertGS_MS_X(left.p.position().x()) - 50, y = (int) s.convertGS_MS_Y(left.p.position().y());
		move(x, y);
		// Once paused, the click is handled at once and velocities are read before the physics
		// moves on.
		pause();
		assertNull(s.particleOver);
		postClick(x, y);
		for (relResume_1.ClParticles node : s.particleList) {
			Particle p = node.p;
			float dx = s.convertGS_MS_X(p.position().x()) - x, dy = s.convertGS_MS_Y(p.position().y()) - y;
			// Each velocity points away from the click.
			assertTrue(p.velocity().x() * dx + p.velocity().y() * dy > 0);
			// The fling sets the velocity to exactly the node's fx and fy.
			assertEquals(node.fx, p.velocity().x(), 0);
			assertEquals(node.fy, p.velocity().y(), 0);
		}
		// The left node is nearer the click, so it gets the stronger push.
		assertTrue(left.p.velocity().length() > right.p.velocity().length());
	}

	@Test
	public void escapeDoesNotCloseTheWindow() throws Exception {
		relResume_1 s = start(new relResume_1());
		// Processing closes a sketch on ESC by default, so the sketch has to keep it from doing
		// so.
		s.postEvent(new KeyEvent(null, 0, KeyEvent.PRESS, 0, (char) PApplet.ESC, PApplet.ESC));
		frames(5);
		assertFalse(s.finished);
	}

	@Test
	public void clickAProjectWithASkillUsedWithoutATool() throws Exception {
		relResume_1 s = start(new relResume_1());
		click(barX(4, 5), 32);
		assertEquals("Robot Arm:0,Northwind Labs:3,C++:1,Electronics:2,OOP:2,Python:1,Animation:2", graph(s));
	}

	@Test
	public void clickAProjectWithNoTool() throws Exception {
		relResume_1 s = start(new relResume_1(), OWN);
		// In this résumé Weather Wall is the first of two projects and has no tool, so only its
		// company joins it.
		click(barX(0, 2), 32);
		assertEquals("Weather Wall:0,Acme Studio:3", graph(s));
	}

	@Test
	public void clickASkillWithNoTool() throws Exception {
		relResume_1 s = start(new relResume_1());
		// 600 - 656 - 70 = -126 is the bar's lower limit, and adding 8 * 74 + 32 gives the middle
		// of the ninth skill, Teamwork.
		clickSide(768, 520, 600 - (74 * 9 - 10) - 70 + 8 * 74 + 32);
		assertEquals("Teamwork:2", graph(s));
	}

	@Test
	public void hoverAProjectWithNoEmployer() throws Exception {
		Recorder s = (Recorder) start(new Recorder(), OWN);
		move(barX(1, 2), 32);
		assertEquals("Robot Arm No employer 2010", s.shown);
	}
}
