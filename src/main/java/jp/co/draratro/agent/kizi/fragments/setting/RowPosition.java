/*
 * Plain mutable holder of a row index and a column index, with no checks.
 */
package jp.co.draratro.agent.kizi.fragments.setting;

public class RowPosition {
    public int row;
    public int column;
}
