/*
 * Parses a pipe-delimited table block into a tree of table nodes. The factory starts a parser when
 * the token text is a single line containing a pipe and the segment's label, from its start
 * offset, parses as a delimiter row with at least as many columns as the header split from the
 * token. After that, resolve keeps the block going for lines that contain a pipe, append stores
 * every line after the first, and apply builds a head row plus body rows, handing each trimmed
 * cell text and its node to the listener.
 */
package markdown.table;

import java.util.ArrayList;
import java.util.List;

import app.events.UpdateListener;

import tables.TableBlockNode;
import tables.TableBodyNode;
import tables.TableCellNode;
import tables.TableHeadNode;
import tables.TableRowNode;

import text.Constraint;
import text.NoOpRenderable;
import text.ParserFactoryBase;
import text.Segment;
import text.SizeSpec;
import text.Token;

import tree.BlockNode;
import tree.TreeNode;

public class TableParser extends NoOpRenderable {
    private final TableBlockNode tableBlock = new TableBlockNode();
    private final List<CharSequence> bodyLines = new ArrayList<>();
    private final List<TableCellNode.CellAlignment> columnAlignments;
    private final List<String> headerCells;
    private boolean firstLine = true;

    public static class TableParserFactory extends ParserFactoryBase {
        @Override
        public Constraint tryStart(Segment segment, Token token) {
            // The label from the segment's start is read as the delimiter row, while the header
            // cells come from the token text.
            CharSequence line = segment.getLabel();
            CharSequence text = token.getText();
            if (text != null
                    && text.toString().contains("|")
                    && !text.toString().contains("\n")) {
                List<TableCellNode.CellAlignment> alignments = parseAlignments(line.subSequence(segment.getStart(), line.length()));
                if (alignments != null && !alignments.isEmpty()) {
                    List<String> headerCells = splitCells(text);
                    // Extra alignment entries are allowed but never used. For example, header "a |
                    // b" (2 cells) with delimiter "| :-- | --: |" (2 alignments) is accepted.
                    if (alignments.size() >= headerCells.size()) {

                        TableParser tableParser = new TableParser(alignments, headerCells);
                        return Constraint.of(tableParser).withHeight(segment.getStart()).copy();
                    }
                }
            }
            return Constraint.none();
        }
    }

    /**
     * "::" style (colon on both sides) gives CENTER, ":--" gives LEFT, "--:" gives RIGHT, and a
     * bare "---" gives null, which createCell passes on as the cell's alignment.
     */
    private static TableCellNode.CellAlignment toAlignment(boolean leftAligncOLN, boolean rightAlignColon) {
        if (leftAligncOLN && rightAlignColon) {
            return TableCellNode.CellAlignment.CENTER;
        } else if (leftAligncOLN) {
            return TableCellNode.CellAlignment.LEFT;
        } else if (rightAlignColon) {
            return TableCellNode.CellAlignment.RIGHT;
        } else {
            return null;
        }
    }

    @Override
    public BlockNode getBounds() {
        return this.tableBlock;
    }

    private TableParser(List<TableCellNode.CellAlignment> alignments, List<String> headerCells) {
        this.columnAlignments = alignments;
        this.headerCells = headerCells;
    }

    @Override
    public SizeSpec resolve(Segment segment) {
        CharSequence lineChars = segment.getLabel();
        // Any line containing a pipe keeps the table going; a line without one returns an
        // unspecified size.
        if (lineChars.toString().contains("|")) {
            return SizeSpec.atLeast(segment.getStart());
        } else {
            return SizeSpec.unspecified();
        }
    }

    private TableCellNode createCell(String value, int column, UpdateListener listener) {
        TableCellNode cell = new TableCellNode();
        // Columns past the end of the alignment list keep the node's default alignment.
        if (column < this.columnAlignments.size()) {
            cell.setAlignment(this.columnAlignments.get(column));
        }
        String trim = value.trim();
        // The listener receives the trimmed cell text together with the node that will hold its
        // content.
        listener.onUpdate(trim, cell);
        return cell;
    }

    @Override
    public void apply(UpdateListener listener) {
        // The header fixes the column count: body rows with extra cells lose them, and short rows
        // are padded. For example, with 3 headers the row "| x |" yields cells "x", "" and "".
        int columnCount = this.headerCells.size();
        TreeNode head = new TableHeadNode();
        this.tableBlock.appendChild(head);
        TreeNode headerRow = new TableRowNode();
        head.appendChild(headerRow);
        for (int column = 0; column < columnCount; column++) {
            TableCellNode cell = createCell(this.headerCells.get(column), column, listener);
            cell.setHeader(true);
            headerRow.appendChild(cell);
        }
        TreeNode parent = null;
        for (CharSequence line : this.bodyLines) {
            List<String> cells = splitCells(line);
            TreeNode row = new TableRowNode();
            for (int column = 0; column < columnCount; column++) {
                TableCellNode cell;
                if (column < cells.size()) {
                    cell = createCell(cells.get(column), column, listener);
                } else {
                    cell = createCell("", column, listener);
                }
                row.appendChild(cell);
            }
            // The body node is created lazily on the first body row, so a table without body rows
            // has only a head.
            if (parent == null) {
                parent = new TableBodyNode();
                this.tableBlock.appendChild(parent);
            }
            parent.appendChild(row);
        }
    }

    @Override
    public boolean isDirty() {
        return true;
    }

    /**
     * Accepts runs of optional ':', one or more '-' and optional ':', separated by single pipes,
     * with spaces and tabs ignored. It returns null on any other character, on two pipes with no
     * cell between them ("|--||--|"), on two cells with no pipe between them (":-- --"), or when
     * there is no pipe at all ("---"). Example: "| :-- | --: |" gives LEFT, RIGHT.
     */
    private static List<TableCellNode.CellAlignment> parseAlignments(CharSequence line) {
        int index = 0;
        List<TableCellNode.CellAlignment> alignments = new ArrayList<>();
        int length = line.length();

        int skipPipesBeforeCell = 0;
        boolean hasPipe = false;
        while (index < length) {
            char ch = line.charAt(index);
            if (ch == ' ' || ch == '\t') {
                index++;
                continue;
            }
            if (ch == '|') {
                index++;
                hasPipe = true;
                // Counts pipes since the last cell, so a second pipe before the next cell rejects
                // the row even when spaces separate the two pipes.
                if (++skipPipesBeforeCell > 1) {
                    return null;
                }
                continue;
            }
            if (ch != '-' && ch != ':') {
                return null;
            }
            // Every cell after the first must be preceded by a pipe.
            if (skipPipesBeforeCell == 0 && !alignments.isEmpty()) {
                return null;
            }

            boolean leftAlignColon = false;
            boolean dash = false;
            if (ch == ':') {
                leftAlignColon = true;
                index++;
            }
            while (index < length && line.charAt(index) == '-') {
                dash = true;
                index++;
            }
            if (!dash) {
                return null;
            }
            boolean rightAlignColon = false;
            if (index < length && line.charAt(index) == ':') {
                rightAlignColon = true;
                index++;
            }
            TableCellNode.CellAlignment alignment = toAlignment(leftAlignColon, rightAlignColon);
            alignments.add(alignment);
            skipPipesBeforeCell = 0;
        }
        if (!hasPipe) {
            return null;
        }
        return alignments;
    }

    @Override
    public void append(CharSequence input) {
        // The first appended line is discarded; every later line is kept raw, to be split in
        // apply.
        if (this.firstLine) {
            this.firstLine = false;
        } else
            this.bodyLines.add(input);
    }

    /**
     * Trims the line, drops one leading pipe, then splits on unescaped pipes; "\|" becomes a
     * literal pipe and any other backslash is kept. A trailing empty cell is never added, so "| a
     * | b\|c |" gives " a " and " b|c ", while "a||b" gives "a", "" and "b".
     */
    private static List<String> splitCells(CharSequence chars) {
        String text = chars.toString().trim();
        if (text.startsWith("|")) {
            text = text.substring(1);
        }
        List<String> cells = new ArrayList<>();
        StringBuilder cell = new StringBuilder();
        for (int index = 0; index < text.length(); ) {
            char current = text.charAt(index);
            if (current == '\\') {
                int nextChar = index + 1;
                if (nextChar < text.length() && text.charAt(nextChar) == '|') {
                    cell.append('|');
                    // Moving to the pipe here lets the shared index++ below step past it, so the
                    // escaped pipe is not treated as a separator.
                    index = nextChar;
                } else {

                    cell.append('\\');
                }
            } else if (current == '|') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(current);
            }
            index++;
        }
        if (cell.length() > 0) {
            cells.add(cell.toString());
        }
        return cells;
    }
}
