package com.torbedex.commons.detect.view;

/**
 * Array row 0 holds the headers, so data row r is stored at array row r+1 and headers use row -1.
 */
class ExcellTable{

	String[][] table = new String[500][20];
	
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
	}
	
	public int getColumnCount(){
		// Both counts come from the array size, not from how many cells were filled.
		return table[0].length;
	}
	
	public int getRowCount(){
		return table.length-1;
	}
	
	public void ensureCapacity(int row,int col) {
        int oldColumn=table[0].length;
        int oldRow = table.length;
        Object oldData[][] = table;
        int newColumn=oldColumn;
        int newRow=oldRow;
        if (row > oldRow) {
            newColumn = (oldColumn * 3)/2 + 1;
        }
        if (col > oldRow) {
            newRow = (oldRow * 3)/2 + 1;
        }
        if (newColumn < col)
          newColumn = col;
        
        if (newRow < row)
          newRow = row;
        
        if(row>oldRow) table = new String[newRow][newColumn];
        // Old row arrays are copied by reference, so existing rows keep their previous width.
        System.arraycopy(oldData, 0, table, 0, oldRow);
    }
}
