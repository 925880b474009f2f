/*
 * Contract for one query: its SQL text, binding its parameters, and building one object per result
 * row.
 */
package com.vallatro.accessor;

import java.sql.ResultSet;
import java.sql.Statement;

public interface DBSQLAccessor
{
  public String getStmt();
  public void setStmtValues(Statement inputStmt,Object whereBO,Object businessObject) throws Exception;
  public Object inflateBusinessObject(ResultSet rs) throws Exception;
}
