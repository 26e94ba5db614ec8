/*
 * Checks that a TreeModelTransformer wrapping a DefaultTreeModel shows only the leaves whose text
 * matches a filter, together with their ancestors, while the JTree that uses it reads the filtered
 * counts. Every setFilter call acts on the same model, so each group of assertions depends on the
 * filter set just before it. The last call, with an empty text, brings back every child.
 */
package fr.c3t.swing.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * Tree filter (remote file panel's search field).
 */
public class TreeModelTransformerTest {

	@Test
	public void filtersLeavesKeepsAncestorsAndFollowsTheModel() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultMutableTreeNode music = new DefaultMutableTreeNode("music");
		DefaultMutableTreeNode docs = new DefaultMutableTreeNode("docs");
		root.add(music);
		root.add(docs);
		music.add(new DefaultMutableTreeNode("intro.wav"));
		music.add(new DefaultMutableTreeNode("notes.txt"));
		docs.add(new DefaultMutableTreeNode("Readme.TXT"));
		DefaultTreeModel inner = new DefaultTreeModel(root);
		JTree tree = new JTree();
		// The transformer gets the tree so that it can expand matching paths, and the tree must
		// then use the transformer as its model; otherwise the isExpanded check would refer to the
		// unfiltered model.
		TreeModelTransformer<DefaultMutableTreeNode> model = new TreeModelTransformer<DefaultMutableTreeNode>(tree, inner);
		tree.setModel(model);

		model.setFilter("txt", true, null);
		// "txt" matches notes.txt and Readme.TXT whatever their case, so music and docs both stay
		// under root, and intro.wav is dropped from music.
		assertEquals(2, model.getChildCount(root));
		assertEquals(1, model.getChildCount(music));
		assertEquals("notes.txt", model.getChild(music, 0).toString());
		assertEquals("Readme.TXT", model.getChild(docs, 0).toString());
		// A branch that leads to a match is expanded in the tree, not only kept in the model.
		assertTrue(tree.isExpanded(new TreePath(new Object[] { root, music })));

		// leaf only: a matching directory with no matching leaf goes away
		model.setFilter("music", true, null);
		assertEquals(0, model.getChildCount(root));
		// With false, non-leaf nodes can match too, so the music directory comes back on its own
		// name; docs has nothing matching "music".
		model.setFilter("music", false, null);
		assertEquals(1, model.getChildCount(root));

		// under a starting path, the rest of the tree stays as it is
		model.setFilter("wav", true, new TreePath(new Object[] { root, music }));
		// Only the subtree of music is filtered. intro.wav is its single match, and docs keeps
		// Readme.TXT although it does not match "wav".
		assertEquals(2, model.getChildCount(root));
		assertEquals(1, model.getChildCount(music));
		assertEquals(1, model.getChildCount(docs));

		// a change of the inner model is filtered too
		model.setFilter("wav", true, null);
		docs.add(new DefaultMutableTreeNode("b.wav"));
		// The structure event reaches the transformer, which filters docs again. b.wav now
		// matches, so docs reappears beside music.
		inner.nodeStructureChanged(docs);
		assertEquals(2, model.getChildCount(root));
		assertEquals("b.wav", model.getChild(docs, 0).toString());

		model.setFilter("", true, null);
		assertEquals(2, model.getChildCount(music));
		assertEquals(2, model.getChildCount(docs));
	}
}
