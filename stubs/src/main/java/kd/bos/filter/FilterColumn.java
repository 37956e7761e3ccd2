/* Stand-in for the host platform's FilterColumn: a column of a list's filter panel. */
package kd.bos.filter;

public abstract class FilterColumn {
}
