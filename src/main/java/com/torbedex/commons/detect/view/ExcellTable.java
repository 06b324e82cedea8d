package com.torbedex.commons.detect.view;

/**
 * Array row 0 holds the headers, so data row r is stored at array row r+1 and headers use row -1.
 */
class ExcellTable{

	String[][] table = new String[500][20];

	int rowCount = 0;

	int columnCount = 0;
	
	public void addHeader(String value, int col){
		addCell(value, -1, col);
	}

	public String getHeader(int col){
		return getCell(-1, col);
	}
	
	public String getCell(int row, int col){
		return table[row+1][col];
	}
	
	public void addCell(String value, int row, int col){
		// row+2 because the data row shifts by one for the header and the length must exceed the
		// index; data row 499 needs length 501.
		ensureCapacity(row+2,col+1);
		table[row+1][col] = value;
		rowCount = Math.max(rowCount, row+1);
		columnCount = Math.max(columnCount, col+1);
	}
	
	public int getColumnCount(){
		// Both counts reach only as far as the cells that were filled.
		return columnCount;
	}
	
	public int getRowCount(){
		return rowCount;
	}
	
	public void ensureCapacity(int row,int col) {
        int oldColumn=table[0].length;
        int oldRow = table.length;
        Object oldData[][] = table;
        int newColumn=oldColumn;
        int newRow=oldRow;
        if (row > oldRow) {
            newRow = (oldRow * 3)/2 + 1;
        }
        if (col > oldColumn) {
            newColumn = (oldColumn * 3)/2 + 1;
        }
        if (newColumn < col)
          newColumn = col;
        
        if (newRow < row)
          newRow = row;
        
        if(row>oldRow || col>oldColumn) table = new String[newRow][newColumn];
        // Each old row is copied into its new row, so every row takes the new width.
        if(table != oldData) for (int i = 0; i < oldRow; i++) System.arraycopy(oldData[i], 0, table[i], 0, oldColumn);
    }
}
