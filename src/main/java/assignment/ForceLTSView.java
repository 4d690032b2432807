/*
 * Draws an LTS as a force-directed graph on a Swing panel and lets the user edit it with mouse
 * tools. Graph nodes wrap LTS nodes and are held both in theNodes, in insertion order, and in
 * nodeMap, keyed by the LTS node's toString. Springs follow the transitions, and each node also
 * has a spring to a hidden anchor at the panel centre. A Swing Timer calls iterate each tick to
 * sum repulsion and spring forces, move every node with damping, and stop once the summed squared
 * speeds fall below 50. Mouse presses dispatch on currentTool to edit both the graph and the LTS,
 * and flushChanges rebuilds the target-less marker transitions. setLTS and then setup must run
 * first, because setup builds the anchor that addNode links to.
 */
package assignment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Semaphore;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

import logging.ILogger;

public class ForceLTSView extends JPanel implements MouseListener,
		MouseMotionListener {
	/**
	 * Drawable node. position is the top-left corner of its circle's bounding box, not its centre.
	 * springs lists the neighbours pulling on it, and every link is added on both ends. noDraw
	 * hides the anchor.
	 */
	protected class graphNode {
		public graphVector velocity = new graphVector(0, 0);
		public graphVector position = new graphVector(0, 0);
		public boolean selected;
		public boolean isStartNode;
		public LTSNode theNode;
		public ArrayList<graphNode> springs = new ArrayList<graphNode>();

		public boolean noDraw;

		public graphNode() {
			noDraw = false;
			selected = false;
		}

		public graphNode(LTSNode n) {
			theNode = n;
			noDraw = false;
			selected = false;
		}

		/**
		 * The panel must have a nonzero width and height here, because Random.nextInt needs a
		 * positive bound.
		 */
		public void randomizePosition() {
			position.x = rand.nextInt(getWidth());
			position.y = rand.nextInt(getHeight());
		}
	}

	/**
	 * The anchor is never stored in theNodes, so iterate never moves it. It stays at the panel
	 * centre while its springs still pull every node towards it.
	 */
	ArrayList<graphNode> theNodes;
	HashMap<String, graphNode> nodeMap = new HashMap<String, graphNode>();
	graphNode anchorNode;
	/**
	 * Timer steps and drags both take moveMutex around their position changes.
	 */
	Semaphore moveMutex = new Semaphore(1);
	Semaphore flushMutex = new Semaphore(1);

	protected LTS theLTS;

	protected int currentTool;

	protected Random rand;

	// Render engine constants and variables
	protected double repelconst = 8000; // force of Coulomb repulsion between
										// nodes
	protected double springconst = 1.50; // Hooke's law spring constant
	/**
	 * Each tick adds force*0.2 to the velocity, multiplies the result by damping, and then moves
	 * the node by velocity*0.2.
	 */
	protected double timestep = 0.2; // change in time for each step in render
									 // sim.
	protected double damping = 0.45; // internal spring damping factor.

	// for animating and tree render operations
	Timer timer;
	/**
	 * Delay between simulation ticks, in milliseconds, as Swing Timer measures it.
	 */
	protected int timerSpeed = 25;
	/**
	 * Sum of squared node speeds after the last iterate. It is printed on screen and compared with
	 * 50 to decide when to stop.
	 */
	protected double total_kinetic_energy = 0;

	protected boolean showColors = false;
	/**
	 * nodeColors maps each LTS node to a colour index from LTS.colorLTS, and colorMap maps that
	 * index to a Color. showColors fills both lazily and updateColors discards them.
	 */
	HashMap<LTSNode, Integer> nodeColors = null;
	HashMap<Integer, Color> colorMap = null;
	int uniqueColors = 0;

	// popup message window information
	boolean showMessage = false;
	String messageTitle = "";
	String messageText = "";

	/**
	 * Static, so every view shares one node size.
	 */
	static int node_radius = 8;

	boolean showNodeLabels = true;
	boolean showTransitionLabels = true;

	settings theSettings = null;

	/**
	 * theLTS stays null until setLTS, and paintComponent then only clears the panel.
	 */
	public ForceLTSView(settings ts) {
		showNodeLabels = ts.showNodeLabels();
		showTransitionLabels = ts.showTransitionLabels();
		theSettings = ts;
		rand = new Random();
		theNodes = new ArrayList<graphNode>();
		addMouseListener(this);
		addMouseMotionListener(this);
		setBackground(Color.WHITE);
		repaint();
	}

	/**
	 * Acts as a toggle: a running timer is stopped, otherwise a new timer is started. Each tick
	 * runs one iterate under moveMutex and repaints, and the timer stops itself once the energy
	 * falls under 50.
	 */
	public void renderLTS() {
		if (theLTS == null)
			return;
		if (timer != null && timer.isRunning()) {			
			timer.stop();
			globals.log.writeLine("==== Render stopped ====");
			return;
		}
		if (theLTS.getNodes().size() == 0) {
			globals.log.writeLine("Nothing to render.");
		} else {
			@SuppressWarnings("serial")
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// iterate adds into this field instead of a local, so without this reset the
					// energy would build up across ticks and never drop under 50.
					total_kinetic_energy = 0.0;
					try {
						moveMutex.acquire();
					} catch (Exception e) {
						e.printStackTrace();
					}					
					total_kinetic_energy = iterate();					
					repaint();					
					moveMutex.release();
					if (total_kinetic_energy < 50) {
						timer.stop();
						globals.log.writeLine("===== Render Complete =====");
					}
				}
			};
			timer = new Timer(timerSpeed, al);
			timer.start();
			globals.log.writeLine("==== Render Running ====");
		}
	}

	/**
	 * Rebuilds the whole graph from theLTS, which must already be set. It empties the collections,
	 * places a fresh hidden anchor at the panel centre, and then creates the nodes or shows a
	 * message when the LTS is empty. Colours are reset because the graph changed.
	 */
	public void setup() {
		clearNodes();
		hideMessage();
		LTSNode gnn = new LTSNode();
		gnn.setName("$ANCHOR_NODE$$");
		anchorNode = new graphNode(gnn);
		anchorNode.position.x = getWidth() / 2;
		anchorNode.position.y = getHeight() / 2;
		anchorNode.noDraw = true;
		if (theLTS.getNodes().size() == 0) {
			globals.log.writeLine(ILogger.Severity.Warning,
					"Can't setup: no nodes.");
			showMessage("Unable to render: No LTS loaded",
					"Currently there is either no LTS loaded or the current LTS is empty. Please load an LTS or add a node to the current (or a new) LTS and refresh the display.");
		} else {
			createNodes();
			total_kinetic_energy = 0.0;
		}
		updateColors();
	}

	/**
	 * The start node is created first so it can be flagged. The loop over all nodes then gets
	 * cached graph nodes back from createNode, so nothing is duplicated. Once every node is
	 * stored, each gets a two-way spring to the anchor.
	 */
	protected void createNodes() {
		globals.log.writeLine("Creating nodes...");
		Collection<LTSNode> nodes = theLTS.getNodes();
		if (theLTS.getStartNode() != null) {
			graphNode sn = createNode(theLTS.getStartNode());
			sn.isStartNode = true;
			storeNode(sn);
		}
		for (LTSNode n : nodes) {
			graphNode gn = createNode(n);
			storeNode(gn);
		}
		for (graphNode n : theNodes) {
			anchorNode.springs.add(n);
			n.springs.add(anchorNode);
		}
	}

	/**
	 * Memoised by name. The node is stored before recursing over its outgoing transitions, so a
	 * cycle stops at the cache. For A→B and B→A: createNode(A) stores A, createNode(B) stores B,
	 * and B's call gets the cached A and links it. Each node's body runs only once, so every
	 * transition between distinct nodes adds one spring pair, made when its source is first
	 * created. Self-loops and target-less transitions add no spring.
	 */
	protected graphNode createNode(LTSNode n) {
		if (nodeMap.containsKey(n.toString()))
			return nodeMap.get(n.toString());
		graphNode gn = new graphNode(n);
		gn.randomizePosition();
		Collection<LTSTransition> ltst = theLTS.getTransitions();
		storeNode(gn);
		for (LTSTransition l : ltst) {
			if (l.getNode1().equals(n)) {
				if (l.getNode2() != null
						&& !l.getNode1().equals(l.getNode2())) {
					graphNode nnn = createNode(l.getNode2());
					nnn.springs.add(gn);
					gn.springs.add(nnn);
					storeNode(nnn);
				}
			}
		}
		return gn;
	}

	/**
	 * Duplicates are checked by object identity in the list. A null is ignored.
	 */
	protected void storeNode(graphNode n) {
		if (n == null)
			return;
		if (!theNodes.contains(n)) {
			theNodes.add(n);
			nodeMap.put(n.theNode.toString(), n);
		}
	}

	/**
	 * Replaces the collections rather than clearing them. Selection and the anchor are not
	 * touched.
	 */
	protected void clearNodes() {
		theNodes = new ArrayList<graphNode>();
		nodeMap = new HashMap<String, graphNode>();
		spareNodes = new ArrayList<graphNode>();
	}

	/**
	 * Blocks the calling thread until the energy falls to 50 or less. repaint only queues
	 * painting, so the screen catches up afterwards.
	 */
	protected void runSim() {
		globals.log.writeLine("Running Simulation...");
		do {
			total_kinetic_energy = 0;
			total_kinetic_energy = iterate();
			repaint();
		} while (total_kinetic_energy > 50);
	}

	/**
	 * O(n²): each node sums the repulsion from every other node plus the pull of its springs, sets
	 * v = (v + F*dt)*damping, and moves by v*dt. Nodes are updated in place, one after another, so
	 * later nodes see the new positions of earlier ones. For a resting node with F = (100,0): v =
	 * (20,0)*0.45 = (9,0), it moves 1.8 px, and 81 is added to the energy.
	 */
	public double iterate() {
		for (graphNode n : theNodes) {
			graphVector net_force = new graphVector(0, 0);
			for (graphNode nn : theNodes) {
				if (nn == n)
					continue;
				net_force.add(Coulomb_repulsion(n, nn));
			}
			for (graphNode spring : n.springs) {
				net_force.add(Hooke_attraction(n, spring));
			}
			// acceleration
			graphVector vma = graphVector.scalarMultiply(net_force, timestep);
			// new velocity
			graphVector vmb = graphVector.add(n.velocity, vma);
			vmb.scalarMultiply(damping);
			n.velocity = vmb;
			// The selected node keeps the position set by dragging, but its velocity still counts
			// towards the energy.
			if (n != selectedNode)
				n.position.add(graphVector.scalarMultiply(n.velocity, timestep));
			total_kinetic_energy += Math.pow(n.velocity.length(), 2.0);
		}
		repaint();
		return total_kinetic_energy;
	}

	protected graphVector Coulomb_repulsion(graphNode a, graphNode b) {
		// assuming each node has charge Q = 1e on it.
		graphVector gvc = new graphVector(a.position.x - b.position.x, a.position.y - b.position.y);
		// Inverse-square magnitude along the line from b to a, so a is pushed away from b.
		double force = repelconst * 200 / Math.pow(gvc.length(), 2.0);
		graphVector gvau = gvc.getUnit();
		gvau.scalarMultiply(force);
		return gvau;
	}

	/**
	 * Zero rest length: the pull is -k*(a-b), growing with distance. At 40 px it is 60 towards the
	 * neighbour.
	 */
	protected graphVector Hooke_attraction(graphNode a, graphNode spring) {
		graphVector d = new graphVector(a.position.x - spring.position.x, a.position.y - spring.position.y);
		d.x *= -springconst;
		d.y *= -springconst;
		return d;
	}

	/**
	 * Paints straight through getGraphics, outside the normal repaint cycle, and then logs each
	 * node's position at debug level.
	 */
	protected void renderGraph() {
		globals.log.writeLine("  Rendering...");
		paintComponent(getGraphics());
		for (graphNode n : theNodes)
			globals.log.writeLine(ILogger.Severity.Debug, "  Node '"
					+ n.theNode.toString() + "' is at position '"
					+ n.position.toString() + "'");
	}
	
	public void paintComponent(Graphics g) {
		// The label flags are reread on every paint, so a settings change shows on the next
		// repaint.
		showNodeLabels = theSettings.showNodeLabels();
		showTransitionLabels = theSettings.showTransitionLabels();
		super.paintComponent(g);
		if(theLTS == null) return;
		g.drawString("Total Kinetic Energy: " + total_kinetic_energy
				+ "      Node Count: " + theNodes.size(), 20, 20);
		// Transitions are drawn first and nodes over them. The preview arrow comes next and the
		// message box on top of everything. createNode looks up each endpoint by name, and it
		// builds and stores a graph node if the LTS has gained one.
		if (theNodes.size() != 0) {			
			Collection<LTSTransition> transitions = theLTS.getTransitions();
			for (LTSTransition t : transitions) {
				// Target-less transitions only mark lone nodes, so nothing is drawn for them.
				if (t.getNode2() == null) // literal end.
					continue;
				if (t.getNode2().equals(t.getNode1())) {
					drawLoop(g, createNode(t.getNode1()), t.getName());
				} else {
					drawSpring(g, createNode(t.getNode1()),
							createNode(t.getNode2()), t.getName());
				}
			}
			for (graphNode n : theNodes) {
				drawNode(g, n);
			}
			// Rubber-band arrow from the pending source node to the cursor. It is shown only while
			// the add-transition tool is active.
			if (tropMode && currentTool == 4) {
				graphNode g2 = new graphNode();
				g2.position.x = tropPoint.x;
				g2.position.y = tropPoint.y;
				graphVector vec = new graphVector(
						g2.position.x - tropNodeA.position.x,
						g2.position.y - tropNodeA.position.y).getUnit();
				double dx = vec.x * node_radius;
				double dy = vec.y * node_radius;
				drawArrow(g, (int) (tropNodeA.position.x + node_radius + dx),
						(int) (tropNodeA.position.y + node_radius + dy),
						(int) (g2.position.x), (int) (g2.position.y));
			}
		} else
			globals.log.writeLine("LTSRender: nothing to render.");
		// message window
		if (showMessage) {
			int hPos = getWidth() / 2;
			int vPos = getHeight() / 2;
			// Centres the 400×125 box. The compound assignment truncates to int, so a height of
			// 600 gives 300-62.5 = 237.5, stored as 237. mousePressed uses the same geometry for
			// its hit test.
			vPos -= 125 / 2.0;
			hPos -= 400 / 2;
			g.setColor(Color.WHITE);
			g.fillRect(hPos, vPos, 400, 125);
			g.setColor(Color.BLACK);
			g.drawRect(hPos, vPos, 400, 125);
			g.setColor(Color.BLUE);
			g.fillRect(hPos, vPos, 400, 19);
			g.setColor(Color.BLACK);
			g.drawRect(hPos, vPos, 400, 19);
			Font theFont = g.getFont();
			g.setColor(Color.WHITE);
			g.setFont(theFont.deriveFont(Font.BOLD));
			g.drawString(messageTitle, hPos + 5, vPos + 15);
			g.setFont(theFont);
			g.setColor(Color.BLACK);
			// The "Close" label fills only the top-right 40 px of the title bar, but mousePressed
			// closes the box on a press anywhere inside it.
			g.fillRect(hPos + 360, vPos, 40, 19);
			theFont = g.getFont();
			g.setColor(Color.WHITE);
			g.setFont(theFont.deriveFont(Font.BOLD));
			g.drawString("Close", hPos + 365, vPos + 15);
			g.setFont(theFont);
			g.setColor(Color.BLACK);
			// Up to 69 characters fit on one line. Longer text is wrapped at 70 columns, starting
			// 35 px below the top with 15 px per line.
			if (messageText.length() <= 69) {
				g.drawString(messageText, hPos + 15, vPos + 35);
			} else {
				// wrap text in window
				String[] lines = wrapString(messageText, 70);
				hPos += 15;
				vPos += 35;
				for (String s : lines) {
					// wrapString returns a one-element array holding null when it produced no
					// lines, so that entry is skipped.
					if (s != null) {
						g.drawString(s, hPos, vPos);
						vPos += 15;
					}
				}
			}
		}
	}

	/**
	 * Colour priority: with colours on, the node's mapped colour is used, or the current colour
	 * when its index is unmapped. Otherwise the node is red when selected, green when it is the
	 * pending transition source, and blue in any other case. With colours on, selection and the
	 * pending source show instead as a larger red or green halo behind the node.
	 */
	protected void drawNode(Graphics g, graphNode gn) {
		if (gn.noDraw)
			return;
		Point p = new Point();
		p.setLocation(gn.position.x, gn.position.y);
		Color tmp = g.getColor();
		if (showColors) {
			Integer nc = nodeColors.get(gn.theNode);
			if(colorMap.containsKey(nc)) g.setColor(colorMap.get(nc));
		}else if (gn.selected)
			g.setColor(Color.red);
		else if (gn == tropNodeA)
			g.setColor(Color.green);
		else
			g.setColor(Color.blue);
		int diameter = node_radius * 2;
		if(showColors && gn.selected) {
			Color old = g.getColor();
			g.setColor(Color.RED);
			g.fillOval(p.x - 3, p.y - 3, diameter + 7, diameter + 7);			
			g.setColor(old);
		}
		if(showColors && gn == tropNodeA) {
			Color old = g.getColor();
			g.setColor(Color.green);
			g.fillOval(p.x - 3, p.y - 3, diameter + 7, diameter + 7);			
			g.setColor(old);
		}		
		g.fillOval(p.x, p.y, diameter + 1, diameter + 1);
		// The outline uses the colour that was set before this method ran.
		g.setColor(tmp);
		g.drawOval(p.x, p.y, diameter, diameter);
		// p becomes the circle's centre, so the label sits at position plus one diameter, to the
		// lower right. The start ring is 3 px wider than the circle on every side and centred on
		// it.
		p.setLocation(gn.position.x + node_radius, gn.position.y
				+ node_radius);
		if (showNodeLabels)
		   g.drawString(gn.theNode.getNodeName(), p.x + node_radius, p.y
				+ node_radius);
		if (gn.isStartNode) {
			g.drawOval(p.x - (node_radius + 3), p.y - (node_radius + 3),
					diameter + 6, diameter + 6);
		}
	}

	/**
	 * The loop is a node-sized circle shifted up and left by node_radius-2 px, so it shows beside
	 * the node. Its label is drawn at that circle's top-left corner.
	 */
	protected void drawLoop(Graphics g, graphNode gn, String name) {
		g.drawOval((int) gn.position.x - (node_radius - 2),
				(int) gn.position.y - (node_radius - 2), node_radius * 2,
				node_radius * 2);
		if (showTransitionLabels)
		   g.drawString(name, (int) gn.position.x - (node_radius - 2),
				(int) gn.position.y - (node_radius - 2));
	}

	protected void drawSpring(Graphics g, graphNode g1, graphNode g2,
			String name) {
		if (g1.noDraw || g2.noDraw)
			return;
		// Centres are at position plus node_radius. Both ends are pulled in by one radius along
		// the centre line, so the arrow runs from circle edge to circle edge. The label sits at
		// the midpoint of the two top-left corners.
		graphVector vec = new graphVector(g2.position.x - g1.position.x,
				g2.position.y - g1.position.y).getUnit();
		double dx = vec.x * node_radius;
		double dy = vec.y * node_radius;
		drawArrow(g, (int) (g1.position.x + node_radius + dx),
				(int) (g1.position.y + node_radius + dy),
				(int) (g2.position.x + node_radius - dx),
				(int) (g2.position.y + node_radius - dy));
		Point p3 = new Point();
		p3.setLocation((g1.position.x + g2.position.x) / 2, (g1.position.y + g2.position.y) / 2);
		if (showTransitionLabels)
		   g.drawString(name, p3.x, p3.y);
	}

	protected void drawArrow(Graphics g, int x1, int y1, int x2, int y2) {
		Point p1 = new Point(x1, y1);
		Point p2 = new Point(x2, y2);
		drawArrow(g, p1, p2);
	}

	protected void drawArrow(Graphics g, Point p1, Point p2) {
		int x1, y1;
		int x2, y2;
		int dx, dy;
		double frac, length;
		x1 = p1.x;
		x2 = p2.x;
		y1 = p1.y;
		y2 = p2.y;
		dx = x2 - x1;
		dy = y2 - y1;
		length = Math.sqrt(Math.pow(dx, 2.0) + Math.pow(dy, 2.0));
		// The head points lie at (1-frac) of the way along the shaft, moved sideways by
		// frac*(dy,-dx), which is 4 px long. For a horizontal 100 px arrow, frac is 0.04 and the
		// two points are at (x1+96, y1∓4).
		frac = 4.0 / length;
		g.drawLine(x1, y1, x2, y2);
		g.drawLine(x1 + (int) ((1 - frac) * dx + frac * dy), y1
				+ (int) ((1 - frac) * dy - frac * dx), x2, y2);
		g.drawLine(x1 + (int) ((1 - frac) * dx - frac * dy), y1
				+ (int) ((1 - frac) * dy + frac * dx), x2, y2);
	}

	/**
	 * Toggles colouring. When no cached colouring exists, it runs LTS.colorLTS, counts the
	 * distinct indices, and maps them to a fixed palette when there are at most 13, or to random
	 * colours otherwise. The result stays cached until updateColors clears it.
	 */
	public void showColors() {
		if (showColors)
			showColors = false;
		else
			showColors = true;
		if (nodeColors == null) {
			showMessage("Please wait...", "Colouring node graph.....");
			if (showColors)
				nodeColors = LTS.colorLTS(theLTS);
			HashSet<Integer> uC = new HashSet<Integer>();
			for (LTSNode n : theLTS.getNodes()) {
				uC.add(nodeColors.get(n));
			}
			uniqueColors = uC.size();
			globals.log.writeLine("Unique colors: " + uniqueColors);
			colorMap = new HashMap<Integer, Color>();
			// Palette colours are assigned in HashSet iteration order, not by index value. Three
			// indices get black, blue and cyan in whatever order the set yields them.
			if (uniqueColors <= 13) {
				// we need a specific color mapping.
				int nc = 0;
				for (Integer i : uC) {
					Color nColor = null;
					if (nc == 0)
						nColor = Color.BLACK;
					else if (nc == 1)
						nColor = Color.BLUE;
					else if (nc == 2)
						nColor = Color.CYAN;
					else if (nc == 3)
						nColor = Color.DARK_GRAY;
					else if (nc == 4)
						nColor = Color.GRAY;
					else if (nc == 5)
						nColor = Color.GREEN;
					else if (nc == 6)
						nColor = Color.LIGHT_GRAY;
					else if (nc == 7)
						nColor = Color.MAGENTA;
					else if (nc == 8)
						nColor = Color.ORANGE;
					else if (nc == 9)
						nColor = Color.PINK;
					else if (nc == 10)
						nColor = Color.RED;
					else if (nc == 11)
						nColor = Color.WHITE;
					else if (nc == 12)
						nColor = Color.YELLOW;
					colorMap.put(i, nColor);
					globals.log.writeLine(ILogger.Severity.Debug,
							"Mapping node color " + i + " to RGB color "
									+ nColor.getRGB());
					nc++;
				}
			} else {
				// random mapping
				for (Integer i : uC) {
					// Color(int) takes the low 24 bits as an opaque RGB value, so random colours
					// can repeat or be hard to see on white.
					Color nColor = new Color(rand.nextInt());
					globals.log.writeLine(ILogger.Severity.Debug,
							"Mapping node color " + i
									+ " to random RGB color "
									+ nColor.getRGB());
					colorMap.put(i, nColor);
				}
			}
			hideMessage();
		}
		repaint();
	}

	/**
	 * Called after each graph edit. If colouring is on, the flag is cleared and showColors flips
	 * it back on, recomputing against the new structure.
	 */
	public void updateColors() {
		nodeColors = null;
		uniqueColors = 0;
		colorMap = null;
		if (showColors) {
			showColors = false;
			showColors();
		}
	}

	public void showMessage(String title, String text) {
		showMessage = true;
		messageText = text;
		messageTitle = title;
		repaint();
	}

	public void hideMessage() {
		showMessage = false;
		messageText = "";
		messageTitle = "";
		repaint();
	}

	/**
	 * Greedy wrap on single spaces, where each word costs its length plus one for the trailing
	 * space. A word ending in a newline closes its line early. A word longer than column on an
	 * empty line is placed anyway. With column 10, "aaa bbbb cc" gives ["aaa bbbb ", "cc "],
	 * because 9+3 > 10.
	 */
	protected String[] wrapString(String text, int column) {
		ArrayList<String> lines = new ArrayList<String>();
		String[] words = text.split(" ");
		int currentLineLength = 0;
		StringBuilder sb = new StringBuilder();
		for (String s : words) {
			if (currentLineLength + s.length() + 1 <= column) {
				sb.append(s + " ");
				currentLineLength += s.length() + 1;
				if (s.endsWith("\n")) {
					lines.add(sb.toString());
					sb = new StringBuilder();
					currentLineLength = 0;
				}
			} else {
				if (currentLineLength > 0) {
					lines.add(sb.toString());
					sb = new StringBuilder();
					currentLineLength = 0;
					sb.append(s + " ");
					currentLineLength += s.length() + 1;
				} else {
					sb.append(s + " ");
					currentLineLength += s.length() + 1;
				}
			}
		}
		if (!sb.toString().equals(""))
			lines.add(sb.toString());
		// For text of only spaces, split yields no words. toArray then returns the supplied
		// one-element array holding null.
		return lines.toArray(new String[1]);
	}

	/**
	 * Does not rebuild the graph: setup must be called afterwards.
	 */
	public void setLTS(LTS anLTS) {
		theLTS = anLTS;
	}

	public LTS getLTS() {
		return theLTS;
	}

	// utility tool stuff

	public int getTool() {
		return currentTool;
	}

	/**
	 * spareNodes holds nodes added by hand that have no transition yet. tropMode and tropNodeA
	 * record the first click of a two-click transition add or remove. tropPoint follows the cursor
	 * for the preview arrow.
	 */
	ArrayList<graphNode> spareNodes = new ArrayList<graphNode>();
	boolean dragMode;
	boolean tropMode;
	graphNode tropNodeA;
	Point tropPoint = new Point();

	/**
	 * Tool 8 acts as a reset: it clears the selection and sets tool 0, which mousePressed ignores.
	 */
	public void setTool(int tool) {
		currentTool = tool;
		if (currentTool == 8) {
			currentTool = 0;
			deselectNode();
			repaint();
		}
	}

	/**
	 * At most one node is selected, and iterate leaves its position alone.
	 */
	graphNode selectedNode;

	public void selectNode(graphNode n) {
		// A click on empty space gives null, which keeps the current selection.
		if (n == null)
			return;
		deselectNode();
		n.selected = true;
		selectedNode = n;
		repaint();
	}

	/**
	 * No repaint here; callers repaint as needed.
	 */
	public void deselectNode() {
		if (selectedNode == null)
			return;
		selectedNode.selected = false;
		selectedNode = null;
	}

	/**
	 * Clears every start flag first, so only one node is marked, and records the new start in the
	 * LTS.
	 */
	public void setStartNode(graphNode n) {
		if (n == null)
			return;
		for (graphNode gn : theNodes)
			gn.isStartNode = false;
		n.isStartNode = true;
		theLTS.setStartNode(n.theNode);
		repaint();
	}

	/**
	 * The name comes from a UUID or a dialog. Cancelling aborts, and an empty name offers a
	 * generated UUID. The node's top-left corner goes at the click. This needs setup to have
	 * created anchorNode.
	 */
	public void addNode(int x, int y) {
		String nodeName = "";
		if(theSettings.autoGenerateNodeLabels()) {
			nodeName = UUID.randomUUID().toString();
		} else {
			nodeName = JOptionPane
					.showInputDialog("Enter a name for this node:");
			// dialog was cancelled
			if (nodeName == null)
				return;
			if (nodeName.isEmpty()) {
				// confirm generation of GUID as name
				int result = JOptionPane.showConfirmDialog(null,
						"No name was entered. Generate GUID?", "Generate GUID",
						JOptionPane.OK_CANCEL_OPTION);
				if (result != JOptionPane.OK_OPTION)
					return;
				else
					nodeName = UUID.randomUUID().toString();
			}
		}
		LTSNode newNode = new LTSNode();
		newNode.setName(nodeName);
		graphNode gn = new graphNode(newNode);
		gn.position.x = x;
		gn.position.y = y;

		// The LTS learns of the node only through a target-less transition, which paintComponent
		// does not draw.
		theLTS.addTransition(new LTSTransition(new LTSNode(nodeName), null, ""));
		// Kept as spare until a transition links it. The anchor spring keeps it inside the
		// simulation.
		spareNodes.add(gn);
		anchorNode.springs.add(gn);
		gn.springs.add(anchorNode);
		storeNode(gn);
		selectNode(gn);
		updateColors();
		repaint();
	}

	public void addTransition(graphNode n) {
		if (n == null)
			return;
		// This takes two clicks: the first keeps the source, the second asks for a name (or
		// makes one when transition labels are auto-generated).
		// Cancelling that dialog clears the pending source.
		if (!tropMode) {
			tropMode = true;
			tropNodeA = n;
		} else {
			String transitionName = UUID.randomUUID().toString();
			if (!theSettings.autoGenerateTransitionLabels())
				transitionName = JOptionPane
					.showInputDialog("Enter a name for this transition:");
			// Only a cancelled dialog gives null here, because generated names are never null.
			if (transitionName == null) {
				cancelTransitionOp();
				return;
			}
			tropMode = false;
			// Clicking the same node twice makes a self-transition. Its spring to itself adds no
			// force, because the distance is zero.
			tropNodeA.springs.add(n);
			n.springs.add(tropNodeA);
			// Both ends now have a transition, so they stop being spares.
			if (spareNodes.contains(tropNodeA))
				spareNodes.remove(tropNodeA);
			if (spareNodes.contains(n))
				spareNodes.remove(n);
			LTSTransition lt = new LTSTransition();
			lt.setNode1(tropNodeA.theNode);
			lt.setNode2(n.theNode);
			lt.setName(transitionName);
			theLTS.addTransition(lt);
			tropNodeA = null;
			updateColors();
			repaint();
		}
	}

	public boolean inTransitionOpMode() {
		return tropMode;
	}

	public void cancelTransitionOp() {
		tropMode = false;
		tropNodeA = null;
		repaint();
	}

	/**
	 * Detaches the node's springs at both ends and from the anchor, then deletes every LTS
	 * transition that touches it, marker transitions included. It then drops the node from the
	 * list, the spares and the map. The node's own spring list is cleared last because the loop
	 * above reads it.
	 */
	public void removeNode() {
		if (selectedNode != null) {
			graphNode n = selectedNode;
			deselectNode();
			for (graphNode nn : n.springs)
				nn.springs.remove(n);
			anchorNode.springs.remove(n);
			for (LTSTransition t : theLTS.getTransitions()) {
				if (t.getNode1() != null && t.getNode1().equals(n.theNode)) {
					theLTS.removeTransition(t);
				} else if (t.getNode2() != null
						&& t.getNode2().equals(n.theNode))
					theLTS.removeTransition(t);
			}
			// If the start node is removed, the start moves to the source of the first remaining
			// transition, and that node is marked.
			if (n.isStartNode) {
				for (LTSTransition t : theLTS.getTransitions()) {
					theLTS.setStartNode(t.getNode1());
					// createNode finds the graph node with the new start's name, or builds one, so
					// the flag can be set.
					createNode(theLTS.getStartNode()).isStartNode = true;
					break;
				}
			}
			theNodes.remove(n);
			spareNodes.remove(n);
			nodeMap.remove(n.theNode.toString());
			n.springs.clear();
			updateColors();
			repaint();
		}
	}

	/**
	 * Two clicks, like addTransition. It collects the transitions from the first node to the
	 * second that have a target. With none, nothing is removed. With one, it is removed directly.
	 * With several, the user picks one by name.
	 */
	public void removeTransition(graphNode n) {
		if (n == null)
			return;
		if (!tropMode) {
			tropMode = true;
			tropNodeA = n;
		} else {
			tropMode = false;
			ArrayList<LTSTransition> trans = new ArrayList<LTSTransition>();
			LTSTransition theTrans = null;
			for (LTSTransition t : theLTS.getTransitions()) {
				if (t.getNode2() != null) {
					if ((t.getNode1().equals(tropNodeA.theNode)
							& t.getNode2().equals(n.theNode))) {
						trans.add(t);
					}
				}
			}
			if (trans.isEmpty())
				return;
			if (trans.size() > 1) {
				// show multiple choice box.
				ArrayList<String> listOfTransitionNames = new ArrayList<String>();
				for (LTSTransition t : trans)
					listOfTransitionNames.add(t.getName());
				Object[] options = listOfTransitionNames.toArray();
				String result = (String) JOptionPane
						.showInputDialog(
								null,
								"Multiple transitions were found between the two nodes you selected.\nWhich transition do you wish to remove?",
								"Remove Transition",
								JOptionPane.QUESTION_MESSAGE, null, options,
								null);
				// A cancelled choice clears the source and leaves every transition in place.
				if (result == null) {
					tropNodeA = null;
					return;
				}
				for (LTSTransition t : trans) {
					if (t.getNode1().equals(tropNodeA.theNode)
							&& t.getNode2().equals(n.theNode)
							&& t.getName() == result) {
						theLTS.removeTransition(t);
					}
				}
			} else
				theLTS.removeTransition(trans.get(0));
			tropNodeA = null;
			updateColors();
			repaint();
		}
	}

	public void startMove() {
		dragMode = true;
	}

	/**
	 * Deselecting lets iterate move the dropped node again.
	 */
	public void stopMove() {
		dragMode = false;
		deselectNode();
	}

	/**
	 * Hit test on the square bounding box [position, position+diameter), not the circle. A node at
	 * (100,100) answers for x and y from 100 to 115. When nodes overlap, the earliest stored one
	 * wins, and it is drawn beneath later ones.
	 */
	public graphNode getNodeUnderPoint(int x, int y) {
		int diameter = node_radius * 2;
		globals.log.writeLine("Searching for node under (" + x + "," + y + ")");
		for (graphNode n : theNodes) {
			if ((n.position.x <= x && x < n.position.x + diameter)
					&& (n.position.y <= y && y < n.position.y + diameter)) {
				return n;
			}
		}
		globals.log.writeLine("Node under (" + x + "," + y + ") Not found");
		return null;
	}

	/**
	 * Rebuilds the lone-node markers. All target-less transitions are dropped. Their nodes and
	 * the drawn nodes form a set, from which nodes still touching a real transition are removed.
	 * Spare nodes are added back. Each remaining node gets one new marker.
	 */
	public void flushChanges() {
		try {
			flushMutex.acquire();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Markers are removed first so the scan below sees only real transitions. trans is reread
		// after the removal.
		Collection<LTSTransition> trans = theLTS.getTransitions();
		ArrayList<LTSTransition> toRemove = new ArrayList<LTSTransition>();
		HashSet<LTSNode> loneNodes = new HashSet<LTSNode>();
		for (LTSTransition t : trans) {
			if (t.getNode2() == null) {
				loneNodes.add(t.getNode1());
				toRemove.add(t);
			}
		}
		for (LTSTransition t : toRemove)
			theLTS.removeTransition(t);
		trans = theLTS.getTransitions();
		// Every drawn node is a candidate, so a node whose last real transition was removed gets a
		// marker again and stays in the LTS.
		for (graphNode gn : theNodes)
			loneNodes.add(gn.theNode);
		ArrayList<LTSNode> toRemoven = new ArrayList<LTSNode>();
		for (LTSNode n : loneNodes) {
			for (LTSTransition t : trans) {
				if (t.getNode2() == null)
					continue;
				if (t.getNode1().equals(n) || t.getNode2().equals(n)) {
					toRemoven.add(n);
				}
			}
		}
		for (LTSNode n : toRemoven)
			loneNodes.remove(n);
		// Hand-added nodes are re-marked even if pruned above. addTransition has already dropped
		// any linked ones from spareNodes.
		for (graphNode gn : spareNodes) {
			loneNodes.add(gn.theNode);
		}
		for (LTSNode n : loneNodes) {
			theLTS.addTransition(new LTSTransition(n, null, ""));
		}
		flushMutex.release();
	}

	/**
	 * A press inside an open message box only closes it. Otherwise the middle button cancels a
	 * pending transition operation. The tool then decides the action: 1 select, 2 set start, 3 add
	 * node, 4 add transition, 5 remove node, 6 remove transition, 7 drag.
	 */
	public void mousePressed(MouseEvent e) {
		// check if message window is open
		if (showMessage) {
			int hPos = getWidth() / 2;
			int vPos = getHeight() / 2;
			int w = 400;
			int h = 125;
			vPos -= h / 2.0;
			hPos -= w / 2;
			if (e.getX() > hPos && e.getX() < hPos + w && e.getY() > vPos
					&& e.getY() < vPos + h) {
				hideMessage();
				return;
			}
		}
		graphNode n = getNodeUnderPoint(e.getX(), e.getY());
		if (e.getButton() == MouseEvent.BUTTON2) {
			if(inTransitionOpMode()) {
				cancelTransitionOp();
				return;
			}
		} 
		if (currentTool == 1) {
			// select node
			selectNode(n);
		} else if (currentTool == 2) {
			setStartNode(n);
		} else if (currentTool == 3) {
			addNode(e.getX(), e.getY());
		} else if (currentTool == 4) {
			addTransition(n);
		} else if (currentTool == 5) {
			if (n != null) {
				selectNode(n);
				removeNode();
				// Resetting the tool allows one removal per choice of the tool.
				setTool(0);
			}
		} else if (currentTool == 6) {
			removeTransition(n);
		} else if (currentTool == 7) {
			selectNode(n);
			// startMove only sets dragMode. mouseDragged then moves whichever node is selected.
			startMove();
		} else
			return;
	}

	public void mouseReleased(MouseEvent arg0) {
		// Ends a drag, and stopMove deselects the node so the simulation moves it again.
		if (currentTool == 7) {
			if (dragMode)
				stopMove();
		}
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent arg0) {

	}

	public void mouseExited(MouseEvent arg0) {

	}

	public void mouseDragged(MouseEvent e) {
		if (dragMode && selectedNode != null) {
			try {
				moveMutex.acquire();
			} catch (Exception ee) {
				ee.printStackTrace();
			}
			// position is the top-left corner, so subtracting the radius keeps the cursor at the
			// node's centre.
			selectedNode.position.x = e.getX() - node_radius;
			selectedNode.position.y = e.getY() - node_radius;
			moveMutex.release();
			repaint();
		}
	}

	public void mouseMoved(MouseEvent e) {
		// The cursor is tracked only while a transition operation is pending, since the preview
		// arrow is the only thing that uses it.
		if (tropMode) {
			tropPoint.setLocation(e.getX(), e.getY());
			repaint();
		}
	}

}
