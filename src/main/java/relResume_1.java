/*
 * Loads a resume from an XML file into linked model objects: companies, projects, tools, skills
 * and tool/skill entries. It shows them as four scrolling icon bars around a force-directed graph:
 * projects on top, companies at the bottom, tools on the left, skills on the right. The XML
 * callback fills the model arrays. While the mouse is over a bar icon, that item is held in one of
 * the clicked* fields; a click then clears the physics through initialize and builds a graph
 * rooted at that item with one of the makeNodes*Based methods. Each draw frame advances the traer
 * particle system, re-centres and zooms toward the particles' bounding box, and draws the rings,
 * the bars, the network and any info boxes, in that order. particleList, physics, centroid and the
 * clicked* fields are shared between the input, building and drawing code.
 */
import ddf.minim.AudioPlayer;
import ddf.minim.analysis.BeatDetect;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

import proxml.XMLElement;
import proxml.XMLInOut;

import traer.animation.Smoother3D;
import traer.physics.Particle;
import traer.physics.ParticleSystem;
import traer.physics.Spring;

/**
 * Processing applet. The model classes are inner classes, so they can call the sketch's append,
 * millis and drawing methods directly.
 */
public class relResume_1 extends PApplet {

	/**
	 * Root element passed to xmlEvent; initResumeNew walks its direct children once.
	 */
	XMLElement resume;
	XMLInOut xmlInOut;

	final float NODE_SIZE = 10;
	/**
	 * Used both as the spring rest length and as the minimum distance of the repulsions made in
	 * addSpacersToNode.
	 */
	final float EDGE_LENGTH = 20;
	/**
	 * Passed as both spring strength and damping to makeSpring.
	 */
	final float EDGE_STRENGTH = 0.2f;
	// spacing systems
	final float SPACER_STRENGTH = 1000;
	
	/**
	 * Line weight for spring lines. They are drawn inside the scaled matrix, so the on-screen
	 * width grows with the zoom.
	 */
	float STROKEWIGHTCONNECTION = 0.5f;
	
	// from traer
	ParticleSystem physics;
	// keeping a global "centroid" (average position) so we can scale as things grow
	Smoother3D centroid;
	
	/**
	 * Reset to null at the start of every frame, then set by drawParticle for the hovered node.
	 * mouseClicked uses it to decide between opening a link and flinging the particles.
	 */
	ClParticles particleOver = null;
	
	PFont myFont;
	
	boolean setSpringMain = false;
	/**
	 * Set false by each graph builder while it adds particles and true on every exit path;
	 * drawNetwork draws nothing while it is false.
	 */
	boolean drawit = false;
	
	// icons 
	int sizeIcon = 64;
	/**
	 * Screen x of the first project icon in the top bar. mouseOverHorBar changes and clamps it.
	 */
	int mouseScrollHorOffset = 0;
	int mouseScrollHorDownOffset = 0;
	/**
	 * Width kept clear at both ends of the top and bottom bars; it is also the width of the left
	 * and right icon columns.
	 */
	int HORoffset = 70;
	int HORsizeOffset = 10;
	/**
	 * Screen y of the first icon in the left (tool) and right (skill) columns.
	 */
	int mouseScrollVerOffset = 0;
	int mouseScrollVerOffsetRight = 0;
	/**
	 * Height of the top and bottom bands, and the margin the side columns keep from the top and
	 * bottom.
	 */
	int VERoffset = 70;
	int VERsizeOffset = 10;

	// pixels 
	boolean horBar = false;
	/**
	 * The underscore flags hold the previous frame's hover state; draw copies them at its end, and
	 * handlingBars compares them with the current value.
	 */
	boolean _horBar = false;
	/**
	 * Once set, the show flags are never cleared here, so each bar is re-blitted from its cached
	 * pixels on every frame after it has been drawn once.
	 */
	boolean showHorBar = false;
	boolean horBarDown = false;
	boolean _horBarDown = false;
	boolean showHorBarDown = false;
	boolean verBar = false;
	boolean _verBar = false;
	boolean showVerBar = false;
	boolean verBarRight = false;
	boolean _verBarRight = false;
	boolean showVerBarRight = false;
	/**
	 * True only until the end of the first draw, so all four bars are rendered and cached once
	 * even if the mouse never hovers them.
	 */
	boolean initBar = true;
	
	// pixels: get    
	int[] imgh;
	/**
	 * Pixel caches for the four bars. They are sized to the full window so the x+y*width indices
	 * match pixels[], but only each bar's band is written.
	 */
	int[] imghd;
	int[] imgv;
	int[] imgvr;
	 
	// colors
	int BG = color(25, 25, 25);
	int YELLOW = color(255, 255, 0);
	int BLACK = color(0, 0, 0);
	int RED = color(255, 0, 0);
	int GREEN = color(0, 255, 0);
	int BLUE = color(0, 255, 255);
	int WHITE = color(255, 255, 255);
	int GREY = color(128, 128, 128);
	int LIGHTGREY = color(180, 180, 180);
	/**
	 * Fill for the info boxes; alpha 220 leaves the graph faintly visible underneath.
	 */
	int colorBox = color(200, 200, 200, 220);
	
	// clicked boxes 
	ClProjects clickedProject = null;
	ClTools clickedTool = null;
	ClSkills clickedSkill = null;
	ClCompanies clickedCompany = null;
	/**
	 * Hover text for a graph node. drawParticle sets it and drawNetwork clears it when no node is
	 * under the mouse.
	 */
	Ccomment clickedComment = null;
	
	// project motion graph
	float t = 20;
	/**
	 * Ring objects of the motion graph. motionGraph fills it lazily and initialize empties it.
	 */
	ArrayList rings;

	AudioPlayer song;
	AudioPlayer song2;
	BeatDetect beat;
	float kickSize, snareSize, hatSize;

	// model 
	ClCompanies [] CompanyList = new ClCompanies[0];
    /**
     * Every node of the current graph in creation order, root first; null means no graph has been
     * built. Each graph builder appends to it through addParticle.
     */
    ClParticles [] particleList = null;
    ClProjects [] ProjectList = new ClProjects[0];
    ClSkills [] SkillList = new ClSkills[0];
    ClTools [] ToolList = new ClTools[0];
    /**
     * Every tool/skill/project entry read from the XML; null until the first entry is added.
     */
    ClToolsAndSkills [] ToolsAndSkillList = null;
	

	public void setup() {
		size(800, 600, JAVA2D);
		// The caches must exist before the first draw, because handlingBars writes them on the
		// initial frame.
		imgh = new int [width*height];
		imghd = new int [width*height];
		imgv = new int [width*height];
		imgvr = new int [width*height];
		
		smooth();
		frameRate(25);
		hint(DISABLE_DEPTH_TEST);
		colorMode(RGB, 255);

		// No gravity and a drag of 0.25, so particles settle once springs and repulsions balance.
		physics = new ParticleSystem(0, 0.25f);
		// Smoothed camera: x and y are the graph point shown at the window centre, and z is the
		// zoom factor.
		centroid = new Smoother3D(0.8f);
		rings = new ArrayList();

		// Depends on physics, centroid and rings having been created above, since it clears all
		// three.
		initialize();
		
		// load an xml relResume
		xmlInOut = new XMLInOut(this);   
		// The model is built in xmlEvent when this load completes, not in setup itself.
		xmlInOut.loadElement("relRes.xml");  
		
		myFont = createFont("Helvetica", 48);
		textFont(myFont);
	}

	public void stop() {
	}
	
	// gets called when an xml file is loaded
	public void xmlEvent(XMLElement resume) {

		this.resume = resume;
		// Fills the model arrays; the bars show the new icons from the next frame on.
		initResumeNew();
	}

	public void draw() {
		// Advances the simulation with a step of 2 per frame.
		physics.tick(2);
		// Both branches recentre for one or more particles. With none, updateCentroid would leave
		// its bounds at infinity, so it is skipped.
		if (physics.numberOfParticles() > 1) updateCentroid();
		else if (physics.numberOfParticles() == 1) updateCentroid();
		centroid.tick();

		// Clearing the whole window each frame is why the bars are re-blitted from their pixel
		// caches below.
		background(BG);

		// Must be cleared before drawNetwork, which sets it again only if a node is hovered this
		// frame.
		particleOver = null;
		
		// Rings are drawn first so the bars and the network cover them.
		motionGraph(20);
		
		handlingBars();
		
		// draw the network   
		pushMatrix();

		// translating to the centroid and scaling  
		// according to the size of the network  
		translate(width / 2, height / 2);
		scale(centroid.z());
		// After these transforms the network is drawn in graph coordinates; a graph point (cx, cy)
		// lands at the window centre.
		translate(-centroid.x(), -centroid.y());
		drawNetwork();
		popMatrix();
		
		// clicked rectangles
		if (clickedProject != null)
			drawInfoBox(clickedProject);
		if (clickedCompany != null)
			drawInfoBox(clickedCompany);
		if (clickedTool != null)
			drawInfoBox(clickedTool);
		if (clickedSkill != null)
			drawInfoBox(clickedSkill);
		if (clickedComment != null)
			drawInfoBox(clickedComment);
		
		// initial state  
		initBar = false;
		// These become the previous-frame values read by handlingBars on the next frame.
		_horBar = horBar;
		_verBar = verBar;
		_verBarRight = verBarRight;
	}

	public void drawNetwork() {
		if (drawit == false) return;
		
		// Records whether any node passed the hover test this frame.
		boolean hit = false;
		
		fill(BLUE);
		noStroke();
		stroke(0);

        // first pass draw the edges 
		for (int i = 0; i < physics.numberOfSprings(); i++) {
			 // Each spring is drawn as a straight line between its two particles' current
			 // positions.
			 Spring spring = physics.getSpring(i);
			 Particle oneEnd = spring.getOneEnd();
			 Particle theOtherEnd = spring.getTheOtherEnd();
			 strokeWeight(STROKEWIGHTCONNECTION);
			 line(oneEnd.position().x(), oneEnd.position().y(), theOtherEnd.position().x(), theOtherEnd.position().y());
		}

		// second pass draw the vertexes
		for (int i = 0; i < particleList.length; i++) {
			// Draws each node and, through drawParticle's recursion, its children. The over flag
			// read there comes from the previous frame's hover pass below.
			drawParticle(particleList[i]);
		}
		
		// Hover pass. The loop stops at the first node under the mouse; nodes after it are not
		// tested, so their over flag keeps its earlier value.
		ClParticles particleOvr = null;
		// drawinfo
		if (particleList != null)
			for (int i = 0; i < particleList.length; i++) {
				// isMouseOver clears the tested node's over flag and returns the node only when
				// the cursor is inside its box.
				particleOvr = isMouseOver(particleList[i]);
				if (particleOvr != null) {
					particleOvr.mouseOverX = mouseX;
					particleOvr.mouseOverY = mouseY;
					particleOvr.over = true;
					hit = true;
					break;
				}
			}
		
		// Without a hovered node the hover text is dropped, so drawInfoBox(Ccomment) is not called
		// this frame.
		if (hit==false)
			clickedComment = null;

	}

	/**
	 * Hit test for one node: the cursor is mapped into graph space and must fall in a 16 by 16 box
	 * centred on the particle. For example, a particle at (50, 50) and a cursor at graph point
	 * (45, 58) give dx = 3 and dy = 16, both within 0..16, so it is a hit.
	 */
	public ClParticles isMouseOver(ClParticles particles) {
		ClParticles part = null;
		// size of mouse over particle
		float size = 8*2;
		Particle p = particles.p;
		particles.over = false;
		
		// first convert mouse pos to graph space
		float graphX = convertMS_GS_X(mouseX);
		float graphY = convertMS_GS_Y(mouseY);
		
		// Adding half the box size shifts the test range from -8..8 to 0..16.
		float dx = (graphX - p.position().x()) + size/2; 
		float dy = (graphY - p.position().y()) + size/2; 
		
		// The bounds are inclusive on both sides, so the box edges count as inside.
		if ((dx >= 0 && dx <= size) &&
			(dy >= 0 && dy <= size))
		{
			return particles;
		}
		return part;
	}

	//
	// drawParticle
	// ------------
	//
	// draws nodes either as images or dots depending on type
	// currently four types (ClParticles.tipo) : project, tool, skill, company
	//
	public void drawParticle(ClParticles particles) {
		// Drawn inside the scaled graph matrix. tipo selects the branch: 0 project, 1 tool, 2
		// skill, 3 company. Each branch draws a 16-unit icon centred on the particle and a label
		// above it.
		rectMode(CORNER);
		stroke(BLACK);
		strokeWeight(2);
		noFill();
		
		// Dividing by the zoom keeps labels near 18 screen pixels. At zoom 2 the font is 9 graph
		// units, which the scale turns back into 18 pixels.
		textFont(myFont, 18/centroid.z());
		
		Particle p = particles.p;

		//  project
		if (particles.tipo == 0) {
			String imgName;
			
			// building image name
			imgName = "";
        	// The icon file name is the node name with each '/' turned into '.', plus ".jpg";
        	// "A/B" loads "A.B.jpg".
        	for (int i = 0; i < particles.name.length(); i++) {
        		char c = particles.name.charAt(i);
        		if (c == '/')
        			c = '.';	
        		imgName = imgName + c;
        	}
        	
			// draw image
			PImage img = loadImage(imgName + ".jpg");
			// Offsetting by 8 and drawing at 16 by 16 centres the icon on the particle.
			image(img, p.position().x() - 8, p.position().y() - 8, 16, 16);
			
			// draw a rectangle around image if mouse over
			if (particles.over == true) {
				// A hovered node gets an outline, becomes particleOver, and produces hover text
				// placed at the screen position of its icon's top-left corner.
				particles.mouseOverX = mouseX;
				particles.mouseOverY = mouseY;
				rect(p.position().x() - 8, p.position().y() - 8, 16, 16);
				clickedComment = new Ccomment(particles.comment, 
												convertGS_MS_X(p.position().x() - 8), 
												convertGS_MS_Y(p.position().y() - 8));
				particleOver = particles;
			}
	
			// draw label
			fill(LIGHTGREY);
			// Shifts the label left by one graph unit per character of the name.
			float d = particles.name.length();
			text(particles.name, p.position().x() - d, p.position().y() - 8);
			
		}		
		else
		// tool 
		if (particles.tipo == 1) {
			
			// A tool with an empty name gets a yellow dot instead of an icon.
			if (particles.name.equals("") == false) {
				String imgName;
				
				// building image name
				imgName = "";
	        	for (int i = 0; i < particles.name.length(); i++) {
	        		char c = particles.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
	        	
				// draw image
				PImage img = loadImage(imgName + ".jpg");
				image(img, p.position().x() - 8, p.position().y() - 8, 16, 16);
				
				// draw a rectangle around image if mouse over
				if (particles.over == true) {
					particles.mouseOverX = mouseX;
					particles.mouseOverY = mouseY;
					rect(p.position().x() - 8, p.position().y() - 8, 16, 16);
					clickedComment = new Ccomment(particles.comment, 
													convertGS_MS_X(p.position().x() - 8), 
													convertGS_MS_Y(p.position().y() - 8));
					particleOver = particles;
				}
				
			}
			else {
				// draw dot
				fill(YELLOW);
				noStroke();
				ellipse(p.position().x(), p.position().y(), 5, 5);
			}
			
			// draw label
			fill(LIGHTGREY);
			float d = particles.name.length();
			text(particles.name, p.position().x()-d, p.position().y() - 8);		
		}		
		else
		// skill 
		if (particles.tipo == 2) {
			String imgName;
			
			// building image name
			imgName = "";
        	for (int i = 0; i < particles.name.length(); i++) {
        		char c = particles.name.charAt(i);
        		if (c == '/')
        			c = '.';	
        		imgName = imgName + c;
        	}
        	
			// draw image
			PImage img = loadImage(imgName + ".jpg");
			image(img, p.position().x() - 8, p.position().y() - 8, 16, 16);
			
			// draw a rectangle around image if mouse over
			if (particles.over == true) {
				particles.mouseOverX = mouseX;
				particles.mouseOverY = mouseY;
				rect(p.position().x() - 8, p.position().y() - 8, 16, 16);
				clickedComment = new Ccomment(particles.comment, 
												convertGS_MS_X(p.position().x() - 8), 
												convertGS_MS_Y(p.position().y() - 8));
				particleOver = particles;
			}
	
			// draw label
			fill(LIGHTGREY);
			float d = particles.name.length();
			text(particles.name, p.position().x()-d, p.position().y() - 8);
		}
		else
			// company
			if (particles.tipo == 3) {
				String imgName;
				
				// building image name
				imgName = "";
	        	for (int i = 0; i < particles.name.length(); i++) {
	        		char c = particles.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
	        	
				// draw image
				PImage img = loadImage(imgName + ".jpg");
				image(img, p.position().x() - 8, p.position().y() - 8, 16, 16);
				
				// draw a rectangle around image if mouse over
				if (particles.over == true) {
					particles.mouseOverX = mouseX;
					particles.mouseOverY = mouseY;
					rect(p.position().x() - 8, p.position().y() - 8, 16, 16);
					clickedComment = new Ccomment(particles.comment, 
													convertGS_MS_X(p.position().x() - 8), 
													convertGS_MS_Y(p.position().y() - 8));
					particleOver = particles;
				}
		
				// draw label
				fill(LIGHTGREY);
				float d = particles.name.length();
				text(particles.name, p.position().x()-d, p.position().y() - 8);
			}

			// Children are drawn recursively after the node itself. Each child is also in
			// particleList, which drawNetwork walks as well.
			if (particles.children != null) {
				for (int i=0 ; i<particles.children.length ; i++)
					drawParticle(particles.children[i]);
			}

	}

	public void keyPressed() {
		// Clearing key keeps Processing from quitting when Escape is pressed.
		if (key == ESC) key = 0; // escape doesn't exit  
	}

	// this centers the graph on the bounding box of all the particles
	// and scales it so the larger span fits into the window
	public void updateCentroid() {
		// The bounds start at the opposite infinities so the first particle sets all four.
		float xMax = Float.NEGATIVE_INFINITY;
		float xMin = Float.POSITIVE_INFINITY;
		float yMin = Float.POSITIVE_INFINITY;
		float yMax = Float.NEGATIVE_INFINITY;
		
		for (int i = 0 ; i < physics.numberOfParticles() ; ++i) {
			Particle particle = physics.getParticle(i);
			xMax = max(xMax, particle.position().x());
			xMin = min(xMin, particle.position().x());
			yMin = min(yMin, particle.position().y());
			yMax = max(yMax, particle.position().y());
		}
		// If x spans -100..200 (300) and y spans -50..150 (200), the width case applies in an
		// 800-wide window. The target becomes centre (50, 50) with zoom (800-100)/(300+100) =
		// 1.75. The 100 added to the span keeps a margin around the nodes.
		float spanX = xMax - xMin;
		float spanY = yMax - yMin;
		
		// resize with constraint that
		// the maximum window is used
		if (spanY > spanX)
			centroid.setTarget(xMin + 0.5f*spanX, yMin + 0.5f*spanY, (height - 100) / (spanY + 100) );
		else
			centroid.setTarget(xMin + 0.5f*spanX, yMin + 0.5f*spanY, (width - 100) / (spanX + 100) );
		
		// The cap tests the current smoothed zoom, not the new target. A lone particle (span 0)
		// targets 700/100 = 7, and once the smoothed zoom reaches 4 the target is pulled back to
		// 4.
		if (centroid.z() >= 4)
			centroid.setTarget(centroid.x(), centroid.y(), 4);
	}

	// makes a particle repulsive to all other nodes
	public void addSpacersToNode(Particle aParticle, Particle refParticle) {
		// otherParticle, SPACER_STRENGTH, EDGE_LENGTH 
		for (int i=0; i<physics.numberOfParticles(); i++){
			Particle particle = physics.getParticle(i);
			// A negative attraction is a repulsion of strength 1000 with a minimum distance of 20.
			// The builders call this for each new particle against every particle that already
			// exists, so each pair of nodes gets one repulsion.
			if (aParticle!= particle && aParticle!= refParticle ) physics.makeAttraction(aParticle, particle, -SPACER_STRENGTH, EDGE_LENGTH);
		}
	}

	// that's the spring that keeps nodes connected
	public void makeEdgeBetween(Particle a, Particle b) {
		// Spring with strength and damping both 0.2 and a rest length of 20, which pulls a child
		// toward its parent.
		physics.makeSpring(a, b, EDGE_STRENGTH, EDGE_STRENGTH, EDGE_LENGTH);
	}

	// #### CLEAN ALL #################
	public void initialize(){ 
		// Must run before any makeNodes builder, because the builders append to particleList and
		// the physics, and motionGraph anchors its rings on particleList[0].
		physics.clear();
		centroid.setValue(0,0,1);
		rings.clear();
		clickedComment = null;
		particleList = null;
	}

	public void mouseClicked() {
		// The clicked* fields are non-null only while an icon is hovered, so a click rebuilds the
		// graph only over a bar icon. Project takes priority, then tool, skill and company.
		if (clickedProject != null) {

			initialize();
			makeNodesProjectBased(clickedProject.name);
		}
		else 
		if (clickedTool != null) {

			initialize();
			makeNodesToolBased(clickedTool.name);
		}
		else
		if (clickedSkill != null) {
			initialize();
			makeNodesSkillBased(clickedSkill.name);
		}
		else
		if (clickedCompany != null) {
			initialize();
			makeNodesCompanyBased(clickedCompany.name);
		}
		else // particle fling 
			if (particleList != null) {
				// A click outside the bars either flings the graph or, over a node, opens that
				// node's link.
				Particle p=null;
				
				if (particleOver == null) {
					// creating a circular fling movement
					if (particleList == null) return ;
					for (int i=0; i<particleList.length; i++){
						ClParticles particles = particleList[i];
						p = particles.p;
						// first you must take the particle and convert it from graph 
						// to mouse space corrds so that it matches with the mouse coords
						// (recall: the graph is affected by zoom/pan, the mouse is always in screen coords)
						float xms = convertGS_MS_X(p.position().x());
						float yms = convertGS_MS_Y(p.position().y());
						
						// Screen distance 0 gives d = 1, and 300 or more gives 0. At 150 pixels, d
						// = 0.5 before the power.
						float d = 1 - norm(sqrt(pow(mouseX-xms, 2) + pow(mouseY-yms, 2)), 0, 300);
						if (d < 0) d = 0;
						if (d > 1) d = 1;
						// The fifth power leaves only nearby nodes affected. 0.5 becomes 0.03125,
						// so a node 150 pixels away gets a speed of about 4.7 away from the
						// cursor.
						d = pow(d, 5);
						// Velocity points from the mouse toward the node. It replaces the old
						// velocity, so nodes beyond 300 pixels are stopped.
						particles.fx = d *(-mouseX+xms);
						particles.fy = d *(-mouseY+yms);
						p.velocity().set(particles.fx, particles.fy, 0);
					}
					p=null;
				}
				else {
					// if the mouse is over a particle, open its web location
					if (particleOver.weblocation.length() != 0) 
						link(particleOver.weblocation, "prodGallFrame");
				}
				
				// p was set to null at the end of the fling loop and stays null on the link
				// branch, so this returns in both cases.
				if (p == null) return ;
			}
	}

	// 
	// format
	// ------
	//
	// this is a simple formating for the info screen 
	// it returns the wrapped string, its nb of lines and the longest line length
	//
	class Mformat {
		/**
		 * Result of format: wrapped text, number of lines, and the longest candidate line length
		 * in characters.
		 */
		String comment;
		int nbLines;
		int maxLength;
	}
	
	/**
	 * Greedy word wrap. A word joins the current line while (line length + word length) * fontSize
	 * stays below the second argument, which therefore acts as a pixel limit. With a limit of 200,
	 * a font size of 8 and ten-letter words: 10 and 21 fit, and 32*8 = 256 does not, so the third
	 * word starts line two; the result is 2 lines with maxLength 32.
	 */
	public Mformat format(String str, float PIXELS_PER_CHAR, float fontSize) {
		Mformat m = new Mformat(); 
		// splitTokens with no delimiter splits on whitespace, so runs of spaces and existing
		// newlines are dropped. An empty string gives no lines and a maxLength of 0.
		String [] str1 = splitTokens(str); 
		String newStr = "";            
		String newStr1 = "";
		int x=0; 
		int maxlen = 0;
	    for (int i=0; i < str1.length; i ++) { 
	    	int l = newStr1.length() + str1[i].length();
	    	if (l > maxlen) maxlen = l;
	    	// maxLength is taken before this test, so it includes the word that caused the wrap.
	    	if (l*fontSize < PIXELS_PER_CHAR)
	    		newStr1 = newStr1 + str1[i] + ' '; 
	    	else {
	    		// The finished line is joined with '\n' unless it is the first.
	    		if (newStr.length() > 0)
	    			newStr = newStr+'\n'+newStr1;  
	    		else
	    			newStr = newStr1;   
	    		newStr1 = str1[i] + ' ';
	    		x = x + 1; 
	      } 
	    } 
	    // Flushes the last partial line and counts it.
	    if (newStr1.length()>0) { 
	    	if (newStr.length() > 0)
	    		newStr = newStr +'\n'+ newStr1; 
	    	else 
	    		newStr = newStr1;
	    	x++; 
	    } 
	    m.comment = newStr;
	    m.nbLines = x;
	    m.maxLength = maxlen;
	    return m;  
	}
	  
	
	//
	// figure out the motion graph
	//
	public void motionGraph(int howMany) {
		// that's if the tree has no nodes 
		if (particleList == null) return ;
		
		// uses the first node as point of reference
		Particle v2 = particleList[0].p; 
		// Captures the start time once, so the staggered start times below share a base.
		float now = millis();
		float vel = 100;
		// this controls the maximum ring size
		int maxD = 500;
		int anim = 1000;
		// With maxD 500, vel 100, anim 1000 and 20 rings, the rate is 5*1000/20 = 250 ms between
		// ring starts.
		float rate =  (maxD/vel) * anim / howMany;

		// only adding rings as necessary
		if (rings.size() < howMany)
			for (int i=rings.size(); i<howMany; i++)
				rings.add(new ring(v2, now, vel, rate, now+i*rate));

		// update all the rings
		for (int i=0; i<rings.size(); i++) {
			// Rings are created only until the list holds howMany. After initialize empties the
			// list, new rings anchor to the new graph's first particle.
			ring r = (ring)rings.get(i);
			r.draw(maxD, i);
		}
        
	}
	
	//
	// click on projects icon
	// ----------------------
	//
	public void drawInfoBox(ClProjects project) {
		// that's an easy way of getting about half a character's width 
		float textSize = 16;
		// 16 * 0.5 gives 8 pixels per character for both wrapping and box width.
		float sizeChar = 0.5f*textSize;
		// text box  
		textFont(myFont, textSize);
		fill(colorBox);
		strokeWeight(1);
		stroke(2);
		// formatting
		String [] str = new String [3];
		str[0] = project.name;
		str[1] = project.desc;
		// A project without a company shows only its year.
		str[2] = project.company == null ? project.year : project.year + " : " + project.company.name;
		// Wrap width is the room to the right of the icon less 100, but never under 200 pixels.
		int PIXELS_PER_CHAR = max(width - ((int)project.x) - 100, 200);
		int totLin = 0;
		String comment = "";
		int longestString = 0;
		for (int i=0; i < str.length; i++) {
			Mformat m = format(str[i], PIXELS_PER_CHAR, sizeChar);
			totLin += m.nbLines;
			comment += m.comment + '\n';
			if (m.maxLength > longestString)
				longestString = m.maxLength;
		}
		// When the box would reach the right edge, it is placed to the left of the icon. Example:
		// icon at x 700 and a 30-character longest line need 240 pixels, so the box starts at 460.
		float xx = project.x;
		if (project.x + longestString*sizeChar >= width)
			xx = project.x - longestString*sizeChar;
		// Each wrapped line is given 30 pixels of height.
		rect(xx, project.y, longestString*sizeChar, totLin*30);
		fill(BLACK);
		text(comment, xx+2, project.y+24);
	}

	//
	// click on company icon
	// ---------------------
	//
	public void drawInfoBox(ClCompanies company) {
		// that's an easy way of getting about half a character's width 
		float textSize = 16;
		float sizeChar = 0.5f*textSize;
		// text box  
		textFont(myFont, textSize);
		fill(colorBox);
		strokeWeight(1);
		stroke(2);
		// formatting
		String [] str = new String [4];
		str[0] = company.name;
		str[1] = company.location;
		// Concatenating yearIn, the char '-' and yearOut gives text such as "2001-2005".
		str[2] = company.yearIn + '-' + company.yearOut;
		str[3] = company.role;
		int PIXELS_PER_CHAR = 250; 
		int totLin = 0;
		String comment = "";
		int longestString = 0;
		for (int i=0; i < str.length; i++) {
			Mformat m = format(str[i], PIXELS_PER_CHAR, sizeChar);
			totLin += m.nbLines;
			comment += m.comment + '\n';
			if (m.maxLength > longestString)
				longestString = m.maxLength;
		}
		// The company bar is at the bottom, so the box grows upward from the icon centre.
		float yy = totLin*30;
		float xx = company.x;
		if (company.x + longestString*sizeChar >= width)
			xx = company.x - longestString*sizeChar;
		rect(xx, company.y - yy, longestString*sizeChar, yy);
		fill(BLACK);
		text(comment, xx+2, company.y - yy+24);
	}

	//
	// click on tool icon
	// ------------------
	//
	public void drawInfoBox(ClTools tool) {
		// that's an easy way of getting about half a character's width 
		float textSize = 16;
		// Tool names are measured at 0.45 of the text size, 7.2 pixels per character.
		float sizeChar = 0.45f*textSize;
		// text box  
		textFont(myFont, textSize);
		fill(colorBox);
		strokeWeight(1);
		stroke(2);
		// formatting
		String [] str = new String [1];
		str[0] = tool.name;
		int PIXELS_PER_CHAR = 250; 
		int totLin = 0;
		String comment = "";
		int longestString = 0;
		for (int i=0; i < str.length; i++) {
			Mformat m = format(str[i], PIXELS_PER_CHAR, sizeChar);
			totLin += m.nbLines;
			comment += m.comment + '\n';
			if (m.maxLength > longestString)
				longestString = m.maxLength;
		}
		float yy = totLin*30;
		float xx = tool.x;
		if (tool.x + longestString*sizeChar >= width)
			xx = tool.x - longestString*sizeChar;
		// This box is drawn twice as wide as the measured text.
		rect(xx, tool.y - yy, 2*longestString*sizeChar, yy);
		fill(BLACK);
		text(comment, xx+2, tool.y - yy+24);
	}

	//
	// click on skill icon
	// -------------------
	//
	public void drawInfoBox(ClSkills skill) {
		// that's an easy way of getting about half a character's width 
		float textSize = 16;
		float sizeChar = 0.55f*textSize;
		// text box  
		textFont(myFont, textSize);
		fill(colorBox);
		strokeWeight(1);
		stroke(2);
		// formatting
		String [] str = new String [1];
		str[0] = skill.name;
		int PIXELS_PER_CHAR = 250; 
		int totLin = 0;
		String comment = "";
		int longestString = 0;
		for (int i=0; i < str.length; i++) {
			Mformat m = format(str[i], PIXELS_PER_CHAR, sizeChar);
			totLin += m.nbLines;
			comment += m.comment + '\n';
			if (m.maxLength > longestString)
				longestString = m.maxLength;
		}
		float yy = totLin*30;
		float xx = skill.x;
		if (skill.x + longestString*sizeChar >= width)
			xx = skill.x - longestString*sizeChar;
		rect(xx, skill.y - yy, longestString*sizeChar, yy);
		fill(BLACK);
		text(comment, xx+2, skill.y - yy+24);
	}

	//
	// click on comment icon
	// ---------------------
	public void drawInfoBox(Ccomment comment) {
		// Nodes with no comment text show no box.
		if (comment.comment.equals("") == true) return;
		// that's an easy way of getting about half a character's width 
		float textSize = 16; 
		float sizeChar = 0.55f*textSize;
		// text box  
		textFont(myFont, textSize);
		fill(colorBox);
		strokeWeight(1);
		stroke(2);
		// formatting
		String [] str = new String [1];
		str[0] = comment.comment;
		// The hover text wraps at no less than 450 pixels.
		int PIXELS_PER_CHAR = max(width - ((int)comment.x) - 100, 450); 
		int totLin = 0;
		String comment1 = "";
		int longestString = 0;
		for (int i=0; i < str.length; i++) {
			Mformat m = format(str[i], PIXELS_PER_CHAR, sizeChar);
			totLin += m.nbLines;
			comment1 += m.comment + '\n';
			if (m.maxLength > longestString)
				longestString = m.maxLength;
		}		
		float yy = totLin*30;
		float xx = comment.x;
		// The box moves left of the anchor when it would cross the right edge, and is pinned to x
		// 0 if that would go off the left.
		if (comment.x + longestString*sizeChar >= width) {
			if (comment.x - longestString*sizeChar > 0)
				xx = comment.x - longestString*sizeChar;
			else
				xx = 0;
		}

		float yyy = comment.y;
		// The same clamping applies vertically: the box goes above the anchor, or is pinned to y
		// 0.
		if (comment.y + yy >= height) {
			if (comment.y - yy > 0)
				yyy = comment.y - yy;
			else
				yyy = 0;
		}
		
		rect(xx, yyy, longestString*sizeChar, yy);
		fill(BLACK);
		text(comment1, xx+2, yyy+24);
	}

	public void displayInfo(ClParticles particles) {
		Particle p = particles.p;
		
		// Converts the icon's top-left corner from graph space to screen space so the box lines up
		// with the drawn node.
		float xx =  p.position().x() - 8;
		float yy =  p.position().y() - 8;
		float x = convertGS_MS_X(xx); 
		float y = convertGS_MS_Y(yy); 

		String str = null;
		
		if (particles.project != null)
			str = particles.project.comment;

		// When a node carries both a project and a company, the company comment is the one shown.
		if (particles.company != null)
			str = particles.company.comment;
		
		if (str != null) {
			int PIXELS_PER_CHAR = 200;
			float textSize = 16;
			float sizeChar = 0.4f*textSize;
			
			textFont(myFont, textSize);
			fill(200,200,200);
			strokeWeight(1);
	
			// Replaces the 200 set above with the space right of the node less 100.
			PIXELS_PER_CHAR = width - ((int)x) - 100;
			
			Mformat m = format(str, PIXELS_PER_CHAR, sizeChar);
			// One spare line is added to the height, at 35 pixels per line.
			rect(x, y, PIXELS_PER_CHAR, (m.nbLines+1)*35);
			
			fill(BLACK);
			text(m.comment, x+2, y+3*8);
		}
	}
	
	// -------------------------------------------------------------------------------------------
	// 
	// MODEL --- MODEL --- MODEL --- MODEL --- MODEL --- MODEL --- MODEL --- MODEL --- MODEL --- 
	// 
	// -------------------------------------------------------------------------------------------
	//
	public ClCompanies addCompany(String name, String location, String yearIn, String yearOut, String role, String comm) {
		// Appends a new company with no check for duplicate names; getCompanyByName returns the
		// first match.
		ClCompanies companies = new ClCompanies(name, location, yearIn, yearOut, role, comm);

		// CompanyList starts as an empty array, so the append branch runs from the first company
		// on.
		if (CompanyList == null) {
			CompanyList = new ClCompanies[1];
			CompanyList[0] = companies;
		}
		else
			CompanyList = (ClCompanies[])append(CompanyList, companies);
		
		return companies;
	}
	
	public void addProjectToCompany(ClCompanies company, ClProjects project) {
		company.addProject(project);
	}
	
	// same function as above but add using string references
	public void addProjectToCompany(String companyName, String projectName) {
		// Links by name. Both names are found by linear search, and nothing happens unless both
		// exist.
		ClCompanies company = null;

		for (int i=0; i < CompanyList.length; i++) {
			if (CompanyList[i].name.equals(companyName)) {
				company = CompanyList[i];
				break;
			}
		}
		
		ClProjects project = null;

		for (int i=0; i < ProjectList.length; i++) {
			if (ProjectList[i].name.equals(projectName)) {
				project = ProjectList[i];
				break;
			}
		}
	
		
		if ((company != null) && (project != null)) {
			company.addProject(project);
		}
	}
	
	/**
	 * Returns the first company with an equal name, or null.
	 */
	public ClCompanies getCompanyByName(String companyName) {
		ClCompanies company = null;

		for (int i=0; i < CompanyList.length; i++) {
			if (CompanyList[i].name.equals(companyName)) {
				company = CompanyList[i];
				break;
			}
		}
		
		return company;
	}
	
	// -------------------------------------------------------------------------------------------  
	// 
	// screen handling --- screen handling --- screen handling --- screen handling --- screen hand  
	// 
	// -------------------------------------------------------------------------------------------
	public void handlingBars() {
		// top bar   
		if ((horBar = mouseOverHorBar()) || initBar) {
			// Hovered bars (and every bar on the first frame) are drawn live and then copied from
			// the screen into the cache. mouseOverHorBar must run first, since it also updates the
			// scroll offset used here.
			clickedProject = drawProjectBar(mouseScrollHorOffset);
			// loadPixels makes pixels[] reflect the frame drawn so far, including the bar just
			// rendered.
			loadPixels(); 
			for (int x=0; x<width; x ++) 
				for (int y=0; y<VERoffset; y ++)
					imgh[x+(y*width)] = pixels[x+(y*width)];
			showHorBar = true; 
		} 
		else clickedProject = null;
		
		// When the hover has just ended, the cached copy keeps being shown.
		if ((horBar == false) && _horBar) 
			showHorBar = true; 
		
		if (showHorBar || initBar) {
			// Rebuilds a width by VERoffset image from the cached rows, so the bar appears without
			// reloading icons.
			PImage tmpimg = createImage(width, VERoffset, RGB);
			int _x = 0; 
			for (int x=0; x < width; x ++) {
				for (int y=0; y < VERoffset; y ++) 
					tmpimg.pixels[_x+(y*width)] = imgh[x+(y*width)];
				_x ++;
			}
			image(tmpimg,0, 0);
		};
		
		// bottom bar 
		if ((horBarDown = mouseOverHorBarDown()) || initBar) {
			// Same live-draw-then-cache cycle for the company bar along the bottom edge.
			clickedCompany = drawCompaniesBar(mouseScrollHorDownOffset);
			loadPixels(); 
			for (int x=0; x < width; x ++) 
				for (int y=height-VERoffset; y<height; y ++)
					imghd[x+(y*width)] = pixels[x+(y*width)];
			showHorBarDown = true; 
		} else clickedCompany = null;
		
		if ((horBarDown == false) && _horBarDown) 
			showHorBarDown = true; 
		
		if (showHorBarDown || initBar) {
			PImage tmpimg = createImage(width, VERoffset, RGB);
			int _y = 0; 
			for (int x=0; x < width; x ++) {
				_y = 0;
				// Source rows height-VERoffset..height-1 map to rows 0..VERoffset-1 of the
				// temporary image.
				for (int y=height-VERoffset; y < height; y ++) {
					tmpimg.pixels[x+(_y*width)] = imghd[x+(y*width)];
					_y++;
				}
			}
			image(tmpimg,0, height-VERoffset);
		}
		
		// left bar 
		if ((verBar = mouseOverVerBar()) || initBar) {
			// Same cycle for the tool column on the left.
			clickedTool = drawToolBar(mouseScrollVerOffset);
			loadPixels(); 
			// The cache copies two extra columns, but only HORoffset columns are put back.
			for (int x=0; x < HORoffset+2; x ++) 
				for (int y=0; y < height; y ++)
					imgv[x+(y*width)] = pixels[x+(y*width)];
			showVerBar = true; 
		} else clickedTool = null;
		
		if ((verBar == false) && _verBar) 
			showVerBar = true; 
		
		if (showVerBar || initBar) {
			// The temporary image is HORoffset wide, so its row stride is HORoffset rather than
			// width.
			PImage tmpimg = createImage(HORoffset, height, RGB);
			int _x = 0; 
			for (int x=0; x < HORoffset; x ++) {
				for (int y=0; y < height; y ++) 
					tmpimg.pixels[_x+(y*HORoffset)] = imgv[x+(y*width)];
				_x ++;
			}
			image(tmpimg, 0, 0);
		}
		
		// right bar  
		if ((verBarRight = mouseOverVerBarRight()) || initBar) {
			// Same cycle for the skill column on the right.
			clickedSkill = drawSkillBar(mouseScrollVerOffsetRight);
			loadPixels(); 
			for (int x=width-HORoffset; x<width; x ++) 
				for (int y=0; y < height; y ++) 
					imgvr[x+(y*width)] = pixels[x+(y*width)];
			showVerBarRight = true; 
		} else clickedSkill = null;

		if ((verBarRight == false) && _verBarRight) 
			showVerBarRight = true; 
		
		if (showVerBarRight || initBar) {
			PImage tmpimg = createImage(HORoffset, height, RGB);
			int _x = 0; 
			// Source x from width-HORoffset maps to column 0 of the temporary image.
			for (int x=width-HORoffset; x < width; x ++) {
				for (int y=0; y < height; y ++) 
					tmpimg.pixels[_x+(y*HORoffset)] = imgvr[x+(y*width)];
				_x ++;
			}
			image(tmpimg, width-HORoffset, 0);
		}
	}
	
	//
	// projects (mouse over projects at the top)
	//
	public boolean mouseOverHorBar() {
		boolean mouseOver = false;
		
		// Active zone is the top 64 pixels between the two side columns. Inside it, the bar
		// scrolls every frame.
		if ((mouseX >= HORoffset) && (mouseX <= width-HORoffset) && 
			(mouseY >= 0) && (mouseY <= sizeIcon)) {
				
				float s = 1;
				if (mouseX >= width*0.5f) s = -1;
				// Scroll speed is the squared distance from the zone centre, and the sign points
				// away from the side the mouse is on. In an 800-wide window the zone is 70..730: x
				// 730 gives -1 (50 pixels left per frame), x 400 gives 0, and x 235 gives +0.25
				// (about 12 pixels right).
				float f = pow(((mouseX-HORoffset)-(width-2*HORoffset)*0.5f)/((width-2*HORoffset)*0.5f), 2)*s;
				mouseScrollHorOffset += f*50;
				
				// The first icon may not move right of HORoffset.
				if (mouseScrollHorOffset > HORoffset)
					mouseScrollHorOffset = HORoffset;
				
				// total width means nb of icons x icon size
				int totalWidth = sizeIcon*ProjectList.length + HORsizeOffset*(ProjectList.length-1);
				
				// Keeps the last icon's right edge at or past width-HORoffset. With 20 projects
				// the row is 64*20 + 10*19 = 1470 wide, giving -740. With 3 projects it is 212
				// wide, giving 518, which overrides the first clamp and right-aligns the short
				// row.
				int limitRight = width - totalWidth - HORoffset;
				
				if (mouseScrollHorOffset < limitRight)
					mouseScrollHorOffset = limitRight;
				
				mouseOver = true;
			}
		
		return mouseOver;
	}
	
	public ClProjects 
	drawProjectBar(int offset) 
	{
		ClProjects projectClicked = null;
		
		int index = 0;
		int posX;
		PImage img;
		
		// Icons are loaded from disk on every call, so hovering the bar loads each project image
		// every frame.
		for (ClProjects project: ProjectList)
		{
			String imgName;
			
			// building image name
			imgName = "";
	        	for (int i = 0; i < project.name.length(); i++) {
	        		char c = project.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
			img = loadImage(imgName + ".jpg");
			// Icons are 64 pixels wide with 10-pixel gaps, starting at the scroll offset.
			posX = offset + (index)*(sizeIcon + HORsizeOffset);
			image(img, posX, 0, sizeIcon, sizeIcon);
			
			// mouse click detection code 
			if ( (mouseX > posX) && (mouseX <= posX+sizeIcon) && (mouseY > 0) && (mouseY < sizeIcon)) {
				// The hovered icon gets a red outline. Icons do not overlap, so at most one
				// matches.
				noFill();
				stroke(RED);
				strokeWeight(3);
				rect(posX, 0, sizeIcon, sizeIcon);
				// The icon centre in screen coordinates is stored on the project;
				// drawInfoBox(ClProjects) uses it as the box anchor.
				project.x = posX + sizeIcon/2;
				project.y = sizeIcon/2;
				projectClicked = project;
			}
			index ++;
		}
        
		// Covers icons that scrolled under the corner areas where the side columns sit.
		fill(BG);
		noStroke();
		rect(0, 0, HORoffset, sizeIcon);
		rect(width-HORoffset, 0, HORoffset, sizeIcon+2);
		
		return projectClicked;
	}

	//
	// companies (mouse over companies at the bottom)
	//
	public boolean mouseOverHorBarDown() {
		boolean mouseOverDown = false;
		
		// Active zone is the bottom 64 pixels between the side columns; scrolling works as in the
		// top bar.
		if ((mouseX >= HORoffset) && (mouseX <= width-HORoffset) && 
			(mouseY >= height - sizeIcon) && (mouseY <= height)) {
			
			float s = 1;
			if (mouseX >= width*0.5f) s = -1;
			float f = pow(((mouseX-HORoffset)-(width-2*HORoffset)*0.5f)/((width-2*HORoffset)*0.5f), 2)*s;
			mouseScrollHorDownOffset += f*50;

			if (mouseScrollHorDownOffset > HORoffset)
				mouseScrollHorDownOffset = HORoffset;

			// total width means nb of icons x icon size
			int totalWidth = sizeIcon*CompanyList.length + HORsizeOffset*(CompanyList.length-1);
			int limitRight = width - totalWidth - HORoffset;
			if (mouseScrollHorDownOffset < limitRight)
				mouseScrollHorDownOffset = limitRight;
			
			mouseOverDown = true;
		}
	
		return mouseOverDown;
	}
	
	public ClCompanies 
	drawCompaniesBar(int offset) 
	{
		ClCompanies companyClicked = null;
		
		int index = 0;
		int posX;
		PImage img;
		
		for (ClCompanies company: CompanyList)
		{
			String imgName;
			
			// building image name
			imgName = "";
	        	for (int i = 0; i < company.name.length(); i++) {
	        		char c = company.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
			img = loadImage(imgName + ".jpg");
			posX = offset + (index)*(sizeIcon + HORsizeOffset);
			image(img, posX, height - sizeIcon, sizeIcon, sizeIcon);
			
			// mouse click detection code 
			if ((mouseX > posX) && (mouseX <= posX+sizeIcon) && (mouseY > height - sizeIcon) &&  (mouseY < height)) {
				noFill();
				stroke(RED);
				strokeWeight(3);
				rect(posX, height - sizeIcon, sizeIcon, sizeIcon);
				company.x = posX + sizeIcon/2;
				// Anchor is the icon centre; the company box grows upward from it.
				company.y = height - sizeIcon/2;
				companyClicked = company;
			}
			index ++;
		}
        
		fill(BG);
		noStroke();
		rect(0, height - sizeIcon, HORoffset, sizeIcon);
		rect(width-HORoffset, height - sizeIcon, HORoffset, sizeIcon+2);
		
		return companyClicked;
	}
	
	//
	// left side bar 
	//
	public boolean mouseOverVerBar() {
		boolean mouseOverLeft = false;
		
		// Active zone is the left 64 pixels between the top and bottom bands. Vertical scroll
		// speed follows the same squared-distance rule using mouseY.
		if ((mouseX >= 0) && (mouseX <= sizeIcon) && 
			(mouseY >= VERoffset) && (mouseY <= height - VERoffset)) {
			float s = 1;
			mouseOverLeft = true;
			if (mouseY >= height*0.5f) s = -1;
			float f = pow(((mouseY-VERoffset)-(height-2*VERoffset)*0.5f)/((height-2*VERoffset)*0.5f), 2)*s;
			mouseScrollVerOffset += f*50;
			if (mouseScrollVerOffset > VERoffset)
				mouseScrollVerOffset = VERoffset;

			// total width means nb of icons x icon size
			int totalWidth = sizeIcon*ToolList.length + VERsizeOffset*(ToolList.length-1);
			// Keeps the last tool icon's bottom edge at or below height-VERoffset; a short list is
			// bottom-aligned.
			int limitTop = height - totalWidth - VERoffset;
			if (mouseScrollVerOffset < limitTop)
				mouseScrollVerOffset = limitTop;
		}
	
		return mouseOverLeft;
	}
	
	public ClTools 
	drawToolBar(int offset) 
	{
		ClTools toolClicked = null;

		int index = 0;
		int posY;
		PImage img;
		
		// Clears the column first so icons from the previous scroll position do not remain.
		noStroke();
		fill(BG);
		rect(0, 0, HORoffset, height);
		
		for (ClTools tool: ToolList)
		{
			String imgName;
			
			// building image name
			imgName = "";
	        	for (int i = 0; i < tool.name.length(); i++) {
	        		char c = tool.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
			img = loadImage(imgName + ".jpg");
			posY = offset + (index)*(sizeIcon + VERsizeOffset);
			image(img, 0, posY, sizeIcon, sizeIcon);
			
			// mouse click detection code 
			if ((mouseX > 0) && (mouseX <= sizeIcon) && (mouseY > posY) &&  (mouseY < posY + sizeIcon)) {
				noFill();
				stroke(RED);
				strokeWeight(3);
				rect(0, posY, sizeIcon, sizeIcon);
				// Anchor is the icon centre in screen coordinates.
				tool.y = posY + sizeIcon/2;
				tool.x = sizeIcon/2;
				toolClicked = tool;
			}
			index ++;
		}
        
		fill(BG);
		noStroke();
		// Masks the corners so tool icons do not show over the top and bottom bands.
		rect(0, 0, VERoffset, sizeIcon);
		rect(0, height-VERoffset, VERoffset, sizeIcon+5);

		return toolClicked;
	}
	
	//
	// right side bar 
	//
	public boolean mouseOverVerBarRight() {
		boolean mouseOverRight = false;
		
		// Right-column zone, mirroring the left one for skills.
		if ((mouseX >= width - sizeIcon) && (mouseX <= width) && 
			(mouseY >= VERoffset) && (mouseY <= height - VERoffset)) {
			float s = 1;
			mouseOverRight = true;
			if (mouseY >= height*0.5f) s = -1;
			float f = pow(((mouseY-VERoffset)-(height-2*VERoffset)*0.5f)/((height-2*VERoffset)*0.5f), 2)*s;
			mouseScrollVerOffsetRight += f*50;
		
			if (mouseScrollVerOffsetRight > VERoffset)
				mouseScrollVerOffsetRight = VERoffset;

			// total width means nb of icons x icon size
			int totalWidth = sizeIcon*SkillList.length + VERsizeOffset*(SkillList.length-1);
			int limitTop = height - totalWidth - VERoffset;
			if (mouseScrollVerOffsetRight < limitTop)
				mouseScrollVerOffsetRight = limitTop;
		}
	
		return mouseOverRight;
	}
	
	public ClSkills 
	drawSkillBar(int offset) 
	{
		ClSkills skillClicked = null;

		int index = 0;
		int posY;
		PImage img;

		noStroke();
		fill(BG);
		// Clears the right column before the skill icons are drawn.
		rect(width-sizeIcon-2, 0, HORoffset, height);
		
		for (ClSkills skill: SkillList)
		{
			String imgName;
			
			// building image name
			imgName = "";
	        	for (int i = 0; i < skill.name.length(); i++) {
	        		char c = skill.name.charAt(i);
	        		if (c == '/')
	        			c = '.';	
	        		imgName = imgName + c;
	        	}
			img = loadImage(imgName + ".jpg");
			posY = offset + (index)*(sizeIcon + VERsizeOffset);
			image(img, width - sizeIcon, posY, sizeIcon, sizeIcon);
			
			// mouse click detection code 
			if ((mouseX > width - sizeIcon) && (mouseX <= width) && (mouseY > posY) &&  (mouseY < posY + sizeIcon)) {
				noFill();
				stroke(RED);
				strokeWeight(3);
				rect(width - sizeIcon, posY, sizeIcon, sizeIcon);
				skill.y = posY + sizeIcon/2;
				// Anchor is the icon centre, measured from the right edge.
				skill.x = width - sizeIcon/2;
				skillClicked = skill;
			}
			index ++;
		}
        
		fill(BG);
		noStroke();
		rect(width - sizeIcon, 0, VERoffset, sizeIcon);
		rect(width - sizeIcon, height-VERoffset, VERoffset, sizeIcon+5);

		return skillClicked;
	}

	//
	// read Resume 
	// -----------
	//
	public void initResumeNew() {
		
		// Only direct children of the root are read, in document order. A project can link to its
		// company only if that company element came earlier, because the lookup happens while the
		// project is read.
		for (int i=0; i < resume.countChildren(); i++) {
			XMLElement child = resume.getChild(i);
    	
			if (child.getName().equals("project")) getProject(child);
			else
				if (child.getName().equals("company")) getCompanies(child);
			else {
				// Any other element is reported on the console and skipped.
				println("label unknown : " + child.getName());
			}
		}
	}
	// 
	// get companies element (employment history)
	//
	public void getCompanies(XMLElement companyXML) {
		// getting the companies details first 
		XMLElement comment = companyXML.getChild(0).getChild(0);
		// The first child's first child is taken as the company comment and turned into text with
		// toString; the element must have that depth.
		String comment1 = comment.toString();
		addCompany(companyXML.getAttribute("name"), companyXML.getAttribute("location"), 
											companyXML.getAttribute("yearIn"), companyXML.getAttribute("yearOut"), 
											companyXML.getAttribute("role"), comment1);
	}
	
	//
	// get project element
	//
	public void getProject(XMLElement projectXML) {

		ClProjects project = null;

		// Children are handled in order. A "spec" child must come before "comment", "tools" or
		// "skills", because those handlers return without effect while project is null.
		for (int i=0; i < projectXML.countChildren(); i++) {
			XMLElement child = projectXML.getChild(i);
			if (child.getName().equals("spec")) project = getProjectSpec(child);
			else
			if (child.getName().equals("comment")) getProjectComment(child, project);
			else
			if (child.getName().equals("tools")) getProjectToolsAndSkills(child, project);
			else
			if (child.getName().equals("skills")) getProjectSkill(child, project);
		}
	}

	public ClProjects 
	getProjectSpec(XMLElement projectSpecXML) 
	{
		ClProjects project = null;

		// The employer attribute names the company; an empty value only prints a warning.
		String xmlCompanyName = projectSpecXML.getAttribute("employer");
		if ("".equals(xmlCompanyName))
			println("Employer missing");
		
		// The company is looked up by name when the project is created, and the project is then
		// added to that company's list. Both steps find nothing if the company element has not
		// been read yet.
		project = addProject(projectSpecXML.getAttribute("name"), "", projectSpecXML.getAttribute("year"), projectSpecXML.getAttribute("desc"), xmlCompanyName);
		project.weblocation = projectSpecXML.getAttribute("link");
		
		// updating model : 
		// this links the project to a company 
		// in the currently looked up tree, comp is
		// only of type string and therefore we are doing 
		// a lookup based on the type string
		addProjectToCompany(xmlCompanyName, project.name);
		
		return project;
	}
	
	//
	// getting comment from the project
	//
	public void 
	getProjectComment(XMLElement projectCommentXML, ClProjects project) 
	{
		if (project == null)
			return ;
		
		// Only the first child of the comment element is kept; an empty element gives an empty
		// comment.
		if (projectCommentXML.countChildren() > 0)
			project.comment = projectCommentXML.getChild(0).toString();
		else
			project.comment = "";
	}

	public ClTools 
	getProjectToolsAndSkills(XMLElement projectToolsSkillXML, ClProjects project) 
	{
		ClTools tool = null;
		
		if (project == null)
			return tool;
		
		// addTool returns the existing tool when the name is already known, so a tool shared by
		// several projects is one object with several linked projects.
		tool = addTool(projectToolsSkillXML.getAttribute("name"));	
		// updating model : the only relationship that relates to the tool 
		// only model is : tool - project / project - tool 
		tool.addProjectToTool(project);

		ClSkills skill = null;
		
		// Each "skills" child creates one entry (tool, skill, comment, project) and links the
		// skill and the tool both ways. A tool with no children gets one entry whose skill is
		// empty.
		if (projectToolsSkillXML.countChildren() != 0) {
		// tool with skill(s) -- skill comment optional
			for (int i=0; i < projectToolsSkillXML.countChildren(); i++) {
				if	(projectToolsSkillXML.getChild(i).getName().equals("skills")) {	
					XMLElement child = projectToolsSkillXML.getChild(i);
					String comment = "";
					comment = child.getAttribute("comment");
					// The entry records this specific project-tool-skill combination with its own
					// comment; the graph builders read these entries.
					addToolAndSkill(tool.name, child.getAttribute("name"), comment, project);
					skill = addSkill(child.getAttribute("name"), project, tool);
					// updating model : multiple relationship between tool - skill  
					addSkillToTool(tool, skill);
				}
			}
		}
		else {
		// tool without skill(s)
			addToolAndSkill(tool.name, "", "", project);
		}
		return tool;
	}
	
	// 
	// skill without attached tool
	//
	public void 
	getProjectSkill(XMLElement projectSkillXML, ClProjects project) 
	{
		ClSkills skill = null;

		if (project == null)
			return ;
		
		// The entry uses "_" as its tool. getToolsOnlyFromProjectByName keeps only entries whose
		// tool exists by name, so these entries do not produce tool nodes unless a tool named "_"
		// exists.
		String comment = "";
		comment = projectSkillXML.getAttribute("comment");
		// this is a tool-skill relationship with no attached tool
		addToolAndSkill("_", projectSkillXML.getAttribute("name"), comment, project);
		// this is a skill with no tool
		skill = addSkill(projectSkillXML.getAttribute("name"));
		// this is also a skill and project relationship
		skill.addProjectToSkill(project);

	}

	//
	// for test purpose -- debugging
	//
	public void 
	printElements()
	{
		// Console dump of each skill with its linked projects and tools.
		println(SkillList.length + " : skills");
		for (int s=0; s < SkillList.length; s++) {
			ClSkills skill = SkillList[s];
			println("skills : " + skill.name);
			if (skill.projectlist != null) {
				for (int i=0; i < skill.projectlist.length; i++) {
					ClProjects project = skill.projectlist[i];
					println("\tused in " + project.name);
				}
			}
			if (skill.toollist != null) {
				for (int i=0; i < skill.toollist.length; i++) {
					ClTools tool = skill.toollist[i];
					println("\t\tused with " + tool.name);
				}
			}
		}

	}
	
    
	// --------------------------------------------------------------------
	// 
	// Helper Functions --- Helper Functions --- Helper Functions  
	// 
	/// Helper Functions --- Helper Functions --- Helper Functions  
	//
	public float interp(float min, float max, float x) {
	  // Linear position of x between min and max, clamped to 0..1.
	  if (x <= min) return 0.0f;
	  if (x >= max) return 1.0f;
	  return (x - min)/(max - min);
	}
	
	public int interpColor(int color1, int color2, float amount) {
	  // amount weights color1: 1 gives color1 and 0 gives color2. The result is opaque, since only
	  // red, green and blue are blended.
	  return color(red(color1)*amount + red(color2)*(1-amount),
	               green(color1)*amount + green(color2)*(1-amount),
	               blue(color1)*amount + blue(color2)*(1-amount));
	}
	
	// returns the graph space coordinates which match a mousex
	public float convertMS_GS_X(float x) {
		// Inverse of the draw transform. With zoom 2, centre x 100 and width 800, mouse x 500 maps
		// to (500-400)/2 + 100 = 150.
		return (x - width/2)/centroid.z() + centroid.x();
	}
	
	// returns the graph space coordinates which match a mousey
	public float convertMS_GS_Y(float y) {
		return (y - height/2)/centroid.z() + centroid.y();
	}

	// returns the mouse space coordinate which match a graph space x
	public float convertGS_MS_X(float x) {
		// Equals (x - cx) * zoom + width/2. With the numbers above, graph x 150 maps back to
		// (150-100)*2 + 400 = 500.
		return (x - centroid.x() + width/2/centroid.z())*centroid.z();
	}

	// returns the mouse space coordinate which match a graph space y
	public float convertGS_MS_Y(float y) {
		return (y - centroid.y() + height/2/centroid.z())*centroid.z();
	}
	
	// this is the graph -> companies / projects / skills / tools / comments
	public void makeNodesProjectBased(String projectName) {
		Particle v1, v2, v3;
		ClParticles particles1, particles2;
		
		// Project-rooted graph: project, its company, its tools, and for each tool the skill
		// entries for this project and tool.
		drawit = false;
		
		ClProjects project = getProjectByName(projectName);
		if (project == null) {
			drawit = true;
			return ;
		}
		
		// The root particle gets no spacers of its own; later particles add their repulsions
		// against it.
		v1 = physics.makeParticle();
		particles1 = addParticle(v1, project.name, project.comment, 0, project.weblocation, project);
		
		// adding company 
		ClCompanies company = project.company;
		if (company!= null) {
			v2 = physics.makeParticle();
			// The company node becomes a child of the project node for drawing, and is joined to
			// it by a spring.
			particles1.addChildren(addParticle(v2, company.name, company.comment, 3, company));

			addSpacersToNode(v2, v1);
			makeEdgeBetween(v2, v1);
			
			// Starting within one unit of the parent lets the springs and repulsions push the
			// child out. Two particles at exactly the same point would give no direction to
			// separate along.
			v2.position().set( v1.position().x()+ random(-1, 1), v1.position().y()+ random(-1, 1), 0 );
		}

		// Tools are found through the entry list, one per name, in order of first appearance; null
		// ends the build with just the project and company.
		ClTools[] tools = getToolsOnlyFromProjectByName(project.name);
		if (tools == null) {
			drawit = true;
			return ;
		}
		
		// TOOLS 
		for (int i=0 ; i<tools.length ; i++)
		{
			
			// ADDING TOOLS
			ClTools tool = tools[i];
			v2 = physics.makeParticle();
			particles2 = addParticle(v2, tool.name, "", 1, tool);
			particles1.addChildren(particles2);
			
			addSpacersToNode(v2, v1);
			makeEdgeBetween(v2, v1);
			
			v2.position().set( v1.position().x()+ random(-1, 1), v1.position().y()+ random(-1, 1), 0 );
		
			// Skill nodes are the entries matching both this project and this tool, each carrying
			// the entry's comment.
			ClToolsAndSkills[] toolsAndSkills = getSkillFromProjectAndToolByName(project.name, tool.name);
			
			// A null result ends the build here with drawit set.
			if (toolsAndSkills == null) {
				drawit = true;
				return ;
			}
			
			// ADDING SKILLS
			for (int k = 0; k < toolsAndSkills.length; k++) {
				ClToolsAndSkills item = toolsAndSkills[k];
				
				v3 = physics.makeParticle();
				// Skill nodes use tipo 2 but hold the entry object, not a ClSkills.
				particles2.addChildren(addParticle(v3, item.skill, item.comment, 2, item));

				addSpacersToNode(v3, v2);
				makeEdgeBetween(v3, v2);
				
				v3.position().set( v2.position().x()+ random(-1, 1), v2.position().y()+ random(-1, 1), 0 );
			}
		}

		drawit = true;
	}
	
	// this is the graph -> projects / skills / comments
	public void makeNodesToolBased(String toolName) {
		Particle v1, v2, v3;
		ClParticles particles1, particles2;
		ClProjects project;

		drawit = false;
		
		// Tool-rooted graph: the tool, each linked project, and under each project the skill
		// entries for that project and tool.
		ClTools tool = getToolByName(toolName); 
		// if it doesn't exist : exit
		if (tool == null) {
			drawit = true;
			return ;
		}

		// Root tool particle; it gets no spacers of its own, later particles add theirs against
		// it.
		v2 = physics.makeParticle();
		particles2 = addParticle(v2, tool.name, "", 1, tool);
		
		// PROJECTS + SKILLS
		if (tool.projectlist != null) {
			int projCt = tool.projectlist.length;
			
			for (int j=0 ; j<projCt ; j++)
			{
				// ADDING PROJECT 
				project = tool.projectlist[j];
				v1 = physics.makeParticle();
				particles1 = addParticle(v1, project.name, project.comment, 0, project.weblocation, project);
				particles2.addChildren(particles1);
				
				addSpacersToNode(v1, v2);
				makeEdgeBetween(v1, v2);
				
				v1.position().set( v2.position().x() + random(-1, 1), v2.position().y() + random(-1, 1), 0 );
				
				// Skills are taken from the entry list rather than from tool.skilllist, so each
				// skill appears under the project it was used in.
				ClToolsAndSkills[] toolsAndSkills = getSkillFromProjectAndToolByName(project.name, tool.name);
				
				if (toolsAndSkills == null) {
					drawit = true;
					return ;
				}
				
				// ADDING SKILLS
				for (int k = 0; k < toolsAndSkills.length; k++) {
					ClToolsAndSkills item = toolsAndSkills[k];
					
					v3 = physics.makeParticle();
					particles1.addChildren(addParticle(v3, item.skill, item.comment, 2, item));

					addSpacersToNode(v3, v1);
					makeEdgeBetween(v3, v1);
					
					v3.position().set( v1.position().x()+ random(-1, 1), v1.position().y()+ random(-1, 1), 0 );
				}
			}
		}
        
		drawit = true;
	}

	// this is the graph -> skills / projects / comments
	public void makeNodesSkillBased(String skillName) {
		Particle v1, v2, v3;
		ClParticles particles1, particles2;
		ClTools tool;
		ClSkills skill;

		drawit = false;
		
		// Skill-rooted graph: the skill, each tool it was used with, and under each tool the
		// projects of matching entries.
		skill = getSkillByName(skillName);
		if (skill == null) {
			drawit = true;
			return ;
		}
		
		v1 = physics.makeParticle();
		particles1 = addParticle(v1, skill.name, "", 2, skill);
		
		ClToolsAndSkills[] toolsAndSkills = null;
		
		// TOOLS (unique list)
		int TL = 0;
		// Tools come from the skill's own links, one per name; a skill with no linked tools shows
		// only its node.
		ClTools [] toolList = getSingleListOfTools(skill);

		if (toolList == null) {
			drawit = true;
			return ;
		}
		
		TL = toolList.length;

		for (int i=0 ; i < TL ; i++)
		{
			tool = toolList[i];
			v2 = physics.makeParticle();
			particles2 = addParticle(v2, tool.name, "", 1, tool);
			particles1.addChildren(particles2);
		
			addSpacersToNode(v2, v1);
			makeEdgeBetween(v2, v1);
			
			v2.position().set( v1.position().x()+ random(-1, 1), v1.position().y()+ random(-1, 1), 0 );
		
			// Every entry with this skill and tool becomes a project node, so a project listed
			// twice for the pair appears twice.
			toolsAndSkills = getItemsFromSkillAndToolByName(skill.name, tool.name);
			
			// PROJECTS
			for (int k = 0; k < toolsAndSkills.length; k++) {
				v3 = physics.makeParticle();
				// Project nodes here carry the entry's comment, so hover text describes the use of
				// the skill rather than the project.
				particles2.addChildren(addParticle(v3, toolsAndSkills[k].project.name, toolsAndSkills[k].comment, 0, toolsAndSkills[k].project.weblocation, toolsAndSkills[k].project));

				addSpacersToNode(v3, v2);
				makeEdgeBetween(v3, v2);
				
				v3.position().set( v2.position().x()+ random(-1, 1), v2.position().y()+ random(-1, 1), 0 );
			}
		}
        
		drawit = true;
	}

	// this is the graph -> projects 
	public void makeNodesCompanyBased(String companyName) {
		Particle v1, v2;
		ClParticles particles2;
		ClCompanies company;

		drawit = false;
		
		// Company-rooted graph: the company with one node per linked project.
		company = getCompanyByName(companyName);
		if (company == null) {
			drawit = true;
			return ;
		}
		
		v2 = physics.makeParticle();
		particles2 = addParticle(v2, company.name, company.comment, 3, company);
		
		if (company.projectlist == null) {
			drawit = true;
			return ;
		}
		
		// PROJECTS {projects range}  
		for (int i=0 ; i < company.projectlist.length ; i++) {
			// Projects come from the company's list, which addProject keeps free of duplicate
			// names.
			v1 = physics.makeParticle();
			ClParticles particles = addParticle(v1, company.projectlist[i].name, company.projectlist[i].comment, 0, company.projectlist[i].weblocation, company.projectlist[i]);
			particles2.addChildren(particles);
		
			addSpacersToNode(v1, v2);
			makeEdgeBetween(v1, v2);
			
			v1.position().set( v2.position().x() + random(-1, 1), v2.position().y() + random(-1, 1), 0 );
		}
        
		drawit = true;
	}
	
	
	// 
	// addParticle : 
	// -------------
	//
	// one overload per kind of attached model object
	//
	public ClParticles addParticle(Particle p, String name, String comment, int tipo) {
		// Each overload wraps the particle with its model object and appends it to particleList,
		// creating the array on first use. The first call after initialize therefore becomes
		// particleList[0], the ring anchor.
		ClParticles Particles = new ClParticles(p, name, comment, tipo);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	public ClParticles addParticle(Particle p, String name, String comment, int tipo, String weblocation, ClProjects project) {
		ClParticles Particles = new ClParticles(p, name, comment, tipo, weblocation, project);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	public ClParticles addParticle(Particle p, String name, String comment, int tipo, ClTools tool) {
		ClParticles Particles = new ClParticles(p, name, comment, tipo, tool);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	public ClParticles addParticle(Particle p, String name, String comment, int tipo, ClSkills skill) {
		ClParticles Particles = new ClParticles(p, name, comment, tipo, skill);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	public ClParticles addParticle(Particle p, String name, String comment, int tipo, ClCompanies company) {
		ClParticles Particles = new ClParticles(p, name, comment, tipo, company);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	public ClParticles addParticle(Particle p, String name, String comment, int tipo, ClToolsAndSkills toolAndSkill) {
		ClParticles Particles = new ClParticles(p, name, comment, tipo, toolAndSkill);
		
		if (particleList == null) {
			particleList = new ClParticles[1];
			particleList[0] = Particles;
		}
		else
			particleList = (ClParticles[])append(particleList, Particles);
		return Particles;
	}
	
	// adding projects 
	public ClProjects addProject(String name, String comment, String year, String desc, ClCompanies company) {
		ClProjects project;
		
		// Adds a project with no duplicate check; getProjectByName returns the first match.
		project = new ClProjects(name, comment, year, desc, company);

		if (ProjectList == null) {
			ProjectList = new ClProjects[1];
			ProjectList[0] = project;
		}
		else
			ProjectList = (ClProjects[])append(ProjectList, project);
		return project;
	}

	public ClProjects addProject(String name, String comment, String year, String desc, String company) {
		ClProjects project;
		
		// The company is resolved by name now, so it is null if no company with that name has been
		// added yet.
		project = new ClProjects(name, comment, year, desc, getCompanyByName(company));

		if (ProjectList == null) {
			ProjectList = new ClProjects[1];
			ProjectList[0] = project;
		}
		else
			ProjectList = (ClProjects[])append(ProjectList, project);
		return project;
	}

	public void addToolSkillToProject(ClProjects project, ClToolsAndSkills toolsAndSkills) {
		project.addToolAndSkillToProject(toolsAndSkills);
	}
	
	/**
	 * Linear search by exact name; null when absent.
	 */
	public ClProjects getProjectByName(String name) {
		for (int i=0 ; i < ProjectList.length ; i++) 
			if (ProjectList[i].name.equals(name))
				return ProjectList[i];
		return null;
	}
	
	// adding skills 
	public ClSkills addSkill(String skillName) {
		// Returns the existing skill when the name is known; otherwise creates one with no links
		// and appends it.
		ClSkills skill = null;
		
		// look up to see if the skills is already in the SkillList
		if (SkillList != null)
			for (int i=0 ; i<SkillList.length ; i++)
				if (SkillList[i].name.equals(skillName))
					return SkillList[i];
		
		skill = new ClSkills(skillName);
		
		if (SkillList == null) {
			SkillList = new ClSkills[1];
			SkillList[0] = skill;
		}
		else
			SkillList = (ClSkills[])append(SkillList, skill);
		return skill;
	}

	// adds the skills or if already there adds tool/project to it
	public ClSkills addSkill(String skillName, ClProjects project, ClTools tool) {
		// Finds or creates a skill and makes sure it is linked to the given project and tool.
		int found = 0;
		ClSkills skill = null;
		
		if (SkillList != null)
		for (int i=0 ; i < SkillList.length ; i++) {
			// The loop does not stop early, so with repeated names the last match is the one used.
			if (SkillList[i].name.equals(skillName)) {
				skill = SkillList[i];
				found = 1;
			}
		}
		if (found == 0) {
			// A new skill gets both links through its three-argument constructor.
			if (skill==null) skill = new ClSkills(skillName, project, tool);
			if (SkillList == null) {
				SkillList = new ClSkills[1];
				SkillList[0] = skill;
			}
			else
				SkillList = (ClSkills[])append(SkillList, skill);
		}
		else {
			// An existing skill gets the links added; both add methods ignore names already
			// present.
			skill.addProjectToSkill(project);
			skill.addToolToSkill(tool);
		}
		
		return skill;
	}
	
	public ClSkills getSkillByName(String name) {
		ClSkills skill = null;

		if (SkillList == null) return skill;
		
		for (int i=0 ; i < SkillList.length ; i++)
			if (SkillList[i].name.equals(name))
				return SkillList[i];
		return skill;
	}
	
	/**
	 * Copies the skill's linked tools into a new array with one tool per name; null if the skill
	 * has no tools.
	 */
	public ClTools[] getSingleListOfTools(ClSkills skill) {
		ClTools [] toolList = null;
		
		if (skill.toollist == null) return toolList;
		
		// check to see if not already in list
		for (int i=0 ; i < skill.toollist.length ; i++) {
			// Each candidate is checked against the names collected so far, so the first
			// occurrence of each name is kept.
			if (toolList != null) {
				boolean found = false;
				
				for (int j = 0; j<toolList.length; j++) {
					if (toolList[j].name.equals(skill.toollist[i].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					toolList = (ClTools[])append(toolList, skill.toollist[i]);
			}
			else {
				toolList = new ClTools[1];
				toolList[0] = skill.toollist[i];
			}
		}
		
		return toolList;
	}
	
	/**
	 * Returns the existing tool with this name, or creates, appends and returns a new one.
	 */
	public ClTools addTool(String toolName) {
		ClTools tool = null;
		
		if (ToolList != null)
			for (int i=0 ; i < ToolList.length ; i++)
				if (ToolList[i].name.equals(toolName))
					return ToolList[i];

		tool = new ClTools(toolName);

		if (ToolList == null) {
			ToolList = new ClTools[1];
			ToolList[0] = tool;
		}
		else
			ToolList = (ClTools[])append(ToolList, tool);
	
		return tool;
	}
	
	public ClTools addTool(String toolName, ClProjects project, ClSkills skill) {
		ClTools tool = null;
		
		// When the name already exists this returns null rather than the existing tool; only a new
		// tool is created with its links.
		for (int i=0 ; i < ToolList.length ; i++)
			if (ToolList[i].name.equals(toolName))
				return tool;

		tool = new ClTools(toolName, project, skill);
				
		if (ToolList == null) {
			ToolList = new ClTools[1];
			ToolList[0] = tool;
		}
		else
			ToolList = (ClTools[])append(ToolList, tool);
	
		return tool;
	}
	
	public void addProjectToTool(ClTools tool, ClProjects project) {
		tool.addProjectToTool(project);
	}
	
	public void addSkillToTool(ClTools tool, ClSkills skill) {
		tool.addSkillToTool(skill);
	}
	
	// return the tool matching the name
	public ClTools getToolByName(String name) {
		ClTools tool = null;

		if (ToolList == null) return tool;
		
		for (int i=0 ; i<ToolList.length ; i++)
			if (ToolList[i].name.equals(name))
				return ToolList[i];
		
		return tool;
	}

	/**
	 * Appends an entry linked to its project, with no duplicate check.
	 */
	public ClToolsAndSkills addToolAndSkill(String toolName, String skillName, String comment, ClProjects project) {
		ClToolsAndSkills toolAndSkill = null;

		toolAndSkill = new ClToolsAndSkills(toolName, skillName, comment, project);

		if (ToolsAndSkillList == null) {
			ToolsAndSkillList = new ClToolsAndSkills[1];
			ToolsAndSkillList[0] = toolAndSkill;
		}
		else
			ToolsAndSkillList = (ClToolsAndSkills[])append(ToolsAndSkillList, toolAndSkill);
		return toolAndSkill;
	}

	
	/**
	 * Same as above but without a project; entries made this way are skipped by every lookup that
	 * requires a project.
	 */
	public ClToolsAndSkills addToolAndSkill(String toolName, String skillName, String comment) {
		ClToolsAndSkills toolAndSkill = null;

		toolAndSkill = new ClToolsAndSkills(toolName, skillName, comment);

		if (ToolsAndSkillList == null) {
			ToolsAndSkillList = new ClToolsAndSkills[1];
			ToolsAndSkillList[0] = toolAndSkill;
		}
		else
			ToolsAndSkillList = (ClToolsAndSkills[])append(ToolsAndSkillList, toolAndSkill);
		return toolAndSkill;
	}

    
	//
	// Look UP 
    //
	
	// returns all tool/skill entries of the named project, or null
	public ClToolsAndSkills [] getToolsAndSkillFromProjectByName(String projectName) {
		// Every entry whose project has the given name, in list order, or null if there is none.
		ClToolsAndSkills [] toolsAndSkills = null;
		
        if (ToolsAndSkillList == null)  return toolsAndSkills;
        
        for (int i=0 ; i < ToolsAndSkillList.length ; i++)
        	if ((ToolsAndSkillList[i].project != null) && (ToolsAndSkillList[i].project.name.equals(projectName))) {
        		if (toolsAndSkills == null) {
        			toolsAndSkills = new ClToolsAndSkills [1];
        			toolsAndSkills[0] = ToolsAndSkillList[i];
        		}
        		else
        			toolsAndSkills = (ClToolsAndSkills [])append(toolsAndSkills, ToolsAndSkillList[i]);
        	}
        
        return toolsAndSkills;
	}

	/**
	 * Tools used by the named project, one per name, in order of first appearance. Entries whose
	 * tool name does not match a known tool are skipped.
	 */
	public ClTools [] getToolsOnlyFromProjectByName(String projectName) {
		ClTools [] tools = null;
		
        if (ToolsAndSkillList == null)  return tools;
        
        for (int i=0 ; i < ToolsAndSkillList.length ; i++)
        	if ((ToolsAndSkillList[i].project != null) && (ToolsAndSkillList[i].project.name.equals(projectName)) && (getToolByName(ToolsAndSkillList[i].tool) != null)) {
        		// the tool is unique on the returned set   
        		if (tools == null) {
        			// getToolByName resolves the entry's tool string to the shared ClTools object.
        			tools = new ClTools [1];
        			tools[0] = getToolByName(ToolsAndSkillList[i].tool);
        		}
        		else
        		{
        			// A linear scan of the collected tools prevents duplicates by name.
        			boolean found = false;
        			for (int j = 0; j < tools.length; j++)
        				if (tools[j].name.equals(ToolsAndSkillList[i].tool)) found = true;
        			if (found == false) {
        				getToolByName(ToolsAndSkillList[i].tool);
        				tools = (ClTools [])append(tools, getToolByName(ToolsAndSkillList[i].tool));
        			}
        		}
        	}
        
        return tools;
	}
	
	/**
	 * Entries matching both the project name and the tool name, or null when there are none.
	 */
	public ClToolsAndSkills [] getSkillFromProjectAndToolByName(String projectName, String ToolName) {
		ClToolsAndSkills [] toolsAndSkills = null;
		
        if (ToolsAndSkillList == null)  return toolsAndSkills;
        
        for (int i=0 ; i < ToolsAndSkillList.length ; i++)
        	if ((ToolsAndSkillList[i].project != null) && 
        		(ToolsAndSkillList[i].project.name.equals(projectName)) &&
        		(ToolsAndSkillList[i].tool.equals(ToolName))) {
        		if (toolsAndSkills == null) {
        			toolsAndSkills = new ClToolsAndSkills [1];
        			toolsAndSkills[0] = ToolsAndSkillList[i];
        		}
        		else
        			toolsAndSkills = (ClToolsAndSkills [])append(toolsAndSkills, ToolsAndSkillList[i]);
        	}
        
        return toolsAndSkills;
	}

	// returns a list of projects multiple
	public ClProjects [] getProjectFromSkillAndToolByName(String skillName, String toolName) {
		// Projects of entries matching both skill and tool, one per entry. Entries without a
		// project contribute null elements.
		ClProjects [] projects = null;

        if (ToolsAndSkillList == null)  return projects;
        
        for (int i=0 ; i < ToolsAndSkillList.length ; i++)
        	if ((ToolsAndSkillList[i].skill.equals(skillName) && 
        		(ToolsAndSkillList[i].tool.equals(toolName)))) {
        		if (projects == null) {
        			projects = new ClProjects [1];
        			projects[0] = ToolsAndSkillList[i].project;
        		}
        		else
        			projects = (ClProjects [])append(projects, ToolsAndSkillList[i].project);
        	}
        
        return projects;
	}
	
	/**
	 * Entries matching both skill and tool names, or null; makeNodesSkillBased turns each into a
	 * project node.
	 */
	public ClToolsAndSkills [] getItemsFromSkillAndToolByName(String skillName, String toolName) {
		ClToolsAndSkills [] items = null;

        if (ToolsAndSkillList == null)  return items;
        
        for (int i=0 ; i < ToolsAndSkillList.length ; i++)
        	if ((ToolsAndSkillList[i].skill.equals(skillName) && 
        		(ToolsAndSkillList[i].tool.equals(toolName)))) {
        		if (items == null) {
        			items = new ClToolsAndSkills [1];
        			items[0] = ToolsAndSkillList[i];
        		}
        		else
        			items = (ClToolsAndSkills [])append(items, ToolsAndSkillList[i]);
        	}
        
        return items;
	}

	
	// 
	// Classes 
	//
	class ring {
	  /**
	   * Expanding circle centred on a particle. The centre follows the particle because its
	   * position is read on every draw.
	   */
	  Particle v;
	  float sx, sy, time, oldTime, vel, rate, startAt;

	  ring(Particle v, float time, float vel, float rate, float startAt) {
	    this.v = v;
	    this.time = time;
	    this.vel = vel;
	    this.rate = rate;
	    this.startAt = startAt;
	  }

	  /**
	   * Does nothing until its staggered start time. After that, the diameter grows at vel pixels
	   * per second and wraps at maxD; at 100 pixels per second and a maxD of 500, each ring
	   * repeats every 5 seconds.
	   */
	  public void draw(int maxD, int ringIndex) {
	    float now = millis();
	    if (startAt > now)
	      return;

	    float mx = convertGS_MS_X(v.position().x());
	    float my = convertGS_MS_Y(v.position().y());
	    // Elapsed milliseconds converted to seconds, times the speed, wrapped at maxD.
	    float d = ((millis()-startAt)/1000*vel) % maxD;
	    // With the ring centre at screen y 300 and maxD 500, this interpolates from 500 to 800 at
	    // 300+d. The value is 0 up to d = 200 and 0.5 at d = 350. After the cube below, the colour
	    // is fully grey up to 200, 12.5% grey at 350, and reaches the background at 500.
	    float r = interp(maxD, my+maxD, my+d);
	    r = pow(1-r, 3);
	    // r is the share of GREY and the rest is the background colour, so a ring fades out as it
	    // grows.
	    int col = interpColor(GREY, BG, r);

	    noFill();
	    strokeWeight(1);
	    stroke(col);
	    // Drawn in screen coordinates, so the ring size does not change with the graph zoom.
	    ellipse(mx, my, d, d);
	  }
	}
	
	// 
	// ClCompanies
	//
	class ClCompanies {
		/**
		 * An employer from the XML, with the projects linked to it.
		 */
		String name;
		String location;
		String yearIn;
		String yearOut;
		String role;
		String comment;
		/**
		 * Screen position of the bar icon's centre, set while the icon is hovered and used to
		 * place the info box.
		 */
		float x, y;

		ClProjects [] projectlist = null;
		
		ClCompanies (String name, String loc, String yearIn, String yearOut, String role, String comm) {
			this.name = name;
			this.location = loc;
			this.yearIn = yearIn;
			this.yearOut = yearOut;
			this.role = role;
			this.comment = comm;
		}
		
		/**
		 * Appends the project unless one with the same name is already listed.
		 */
		public void addProject(ClProjects project) {
			if (projectlist != null) {
				boolean found = false;
				
				for (int j = 0; j<projectlist.length; j++) {
					if (project.name.equals(projectlist[j].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					projectlist = (ClProjects[])append(projectlist, project);
			} else {
				projectlist = new ClProjects[1];
				projectlist[0] = project;
			}
		}
	}


	// 
	// Particles
	//
	// wrapper class for traer graph
	class ClParticles {
		/**
		 * Graph node: a traer particle plus its label, hover text, link, type code and the model
		 * object it came from. The children array gives drawParticle its tree.
		 */
		Particle p;
		/**
		 * Written by the hover pass in drawNetwork, read by drawParticle on the next frame.
		 */
		boolean over;
		String name;
		String comment;
		String weblocation = "";
		int tipo;
		/**
		 * Last mouse position recorded while the node was hovered.
		 */
		int mouseOverX, mouseOverY;

		ClProjects project = null;
		ClTools tool = null;
		ClSkills skill = null;
		ClCompanies company = null;
		ClToolsAndSkills toolAndSkill = null;
		
		/**
		 * Fling velocity last given to the particle by mouseClicked.
		 */
		float fx = 0, fy = 0;
		/**
		 * Child nodes attached by the graph builders; null for a leaf.
		 */
		ClParticles[] children = null;

		public void addChildren(ClParticles particle) {
			if (children == null) {
				children = new ClParticles[1];
				children[0] = particle;
			}
			else
				children = (ClParticles[])append(children, particle);
		}
		
		public ClParticles[] getChildren(ClParticles particle) {
			return particle.children;
		}
		
		/**
		 * Returns -1 when there are no children, so callers can tell "none" apart from an empty
		 * array.
		 */
		public int getChildrenLength(ClParticles particle) {
			if (particle.children == null) return -1;
			return particle.children.length; 
		}
		
		/**
		 * Returns null for an index past the end or when there are no children.
		 */
		public ClParticles getChildrenIndex(ClParticles particle, int i) {
			if ((i < getChildrenLength(particle)) && (getChildrenLength(particle) >= 0))
				return particle.children[i];
			else return null;
		}
		
		// constructor 
		ClParticles(Particle p, String name, String comment, int tipo) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
		}
		
		//
		// project type 
		//
		ClParticles(Particle p, String name, String comment, int tipo, String weblocation, ClProjects project) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
			this.project = project;
			this.weblocation = weblocation;
		}

		//
		// tool type
		//
		ClParticles(Particle p, String name, String comment, int tipo, ClTools tool) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
			this.tool = tool;
		}

		//
		// skill type 
		//
		ClParticles(Particle p, String name, String comment, int tipo, ClSkills skill) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
			this.skill = skill;
	}		
	
		//
		// company type 
		//
		ClParticles(Particle p, String name, String comment, int tipo, ClCompanies company) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
			this.company = company;
		}		
	
		//
		// toolsAndSkills 
		//
		ClParticles(Particle p, String name, String comment, int tipo, ClToolsAndSkills toolAndSkill) {
			this.p = p;
			this.name = name;
			this.comment = comment;
			this.tipo = tipo;
			this.toolAndSkill = toolAndSkill;
		}		
	
	}

	/**
	 * A project from the XML spec element, with its company, year, description, link and comment.
	 */
	class ClProjects {
		String name;
		String comment;
		String weblocation = "";
		ClCompanies company = null; 
		String year;
		String desc;
		ClToolsAndSkills [] toolSkillList = null;
		
		/**
		 * Screen position of the bar icon's centre while it is hovered.
		 */
		float x, y;
		
		ClProjects (String name, String comment, String year, String desc, ClCompanies company)
		{
			this.name = name;
			this.comment = comment;
			this.year = year;
			this.desc = desc;
			this.company = company;
		}

		ClProjects (String name)
		{
			this.name = name;
		}

		/**
		 * Appends with no duplicate check.
		 */
		public void addToolAndSkillToProject(ClToolsAndSkills toolAndSkills) {
			if (toolSkillList == null) {
				toolSkillList = new ClToolsAndSkills[1];
				toolSkillList[0] = toolAndSkills;
			}
			else
				toolSkillList = (ClToolsAndSkills[])append(toolSkillList, toolAndSkills);
		}
	}
	
	/**
	 * A tool shared by every project that names it, with the projects and skills linked to it.
	 */
	class ClTools {
		String name;
		float x, y;
		
		ClProjects	[] projectlist = null;
		ClSkills	[]	 skilllist = null;

		/**
		 * Name-only constructor; the links are added later by the model methods.
		 */
		ClTools (String name)
		{
			this.name = name;
		}

		/**
		 * Creates the tool already linked to one project and one skill.
		 */
		ClTools (String name, ClProjects project, ClSkills skill)
		{
			this.name = name;
			addProjectToTool(project);
			addSkillToTool(skill);
		}

		/**
		 * Both add methods skip an item whose name is already in the list.
		 */
		public void addProjectToTool(ClProjects project) {
			if (projectlist != null) {
				boolean found = false;
				
				for (int j = 0; j<projectlist.length; j++) {
					if (project.name.equals(projectlist[j].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					projectlist = (ClProjects[])append(projectlist, project);
			} else {
				projectlist = new ClProjects[1];
				projectlist[0] = project;
			}
		}

		public void addSkillToTool(ClSkills skill) {
			if (skilllist != null) {
				boolean found = false;
				
				for (int j = 0; j<skilllist.length; j++) {
					if (skill.name.equals(skilllist[j].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					skilllist = (ClSkills[])append(skilllist, skill);
			} else {
				skilllist = new ClSkills[1];
				skilllist[0] = skill;
			}
		}
	}

	/**
	 * A skill shared across projects, linked to the projects and tools it was used with.
	 */
	class ClSkills {
		String name;
		float x, y;
		
		ClProjects [] projectlist = null;
		ClTools [] toollist = null;

		ClSkills (String name)
		{
			this.name = name;
		}

		/**
		 * Creates the skill already linked to one project and one tool.
		 */
		ClSkills (String name, ClProjects project, ClTools tool)
		{
			this.name = name;
			addProjectToSkill(project);
			addToolToSkill(tool);
		}

		/**
		 * Both add methods skip an item whose name is already in the list.
		 */
		public void addProjectToSkill(ClProjects project) {
			if (projectlist != null) {
				boolean found = false;
				
				for (int j = 0; j<projectlist.length; j++) {
					if (project.name.equals(projectlist[j].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					projectlist = (ClProjects[])append(projectlist, project);
			} else {
				projectlist = new ClProjects[1];
				projectlist[0] = project;
			}
		}

		public void addToolToSkill(ClTools tool) {
			if (toollist != null) {
				boolean found = false;
				
				for (int j = 0; j<toollist.length; j++) {
					if (tool.name.equals(toollist[j].name)) {
						found = true;
						break;
					}
				}
				
				if (found == false) 
					toollist = (ClTools[])append(toollist, tool);
			} else {
				toollist = new ClTools[1];
				toollist[0] = tool;
			}
		}
	}
	
    class ClToolsAndSkills {
    	// may point back to the project it was read from,
    	// otherwise just the strings are kept
    	String			tool;
    	String			skill;
    	String			comment;
    	ClProjects		project = null; 
    	
    	ClToolsAndSkills (String tool, String skill, String comment) {
    		this.tool = tool;
    		this.skill = skill;
    		this.comment = comment;
    	} 
    	
    	ClToolsAndSkills (String tool, String skill, String comment, ClProjects project) {
    		this.tool = tool;
    		this.skill = skill;
    		this.comment = comment;
    		this.project = project;
    	} 
    }
    
	/**
	 * Hover text plus the screen position where drawInfoBox(Ccomment) anchors its box.
	 */
	class Ccomment {
		String comment;
		float x, y;
		
		Ccomment(String c, float x, float y)
		{
			this.comment = c;
			this.x = x;
			this.y = y;
		}
	} 	
	
	/**
	 * Starts the sketch by class name through Processing's launcher.
	 */
	static public void main(String args[]) {
		PApplet.main(new String[] { "relResume_1" });
	}
}
