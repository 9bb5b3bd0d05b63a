package com.borland.security.util;

import com.borland.security.csiv2.ObjectAccessPolicy;

import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

import org.omg.CORBA.BAD_OPERATION;

/**
 * This class provides a basic implementation of the ObjectAccessPolicy
 * interface.
 *
 */

public class BasicObjectAccessPolicy implements ObjectAccessPolicy
{
  // ------------------------------------------------------------
  //   MEMBERS
  // ------------------------------------------------------------

  // map with operations as keys and list of required roles as values
  private Properties _requiredRoleProps;

  // map with operations as keys and runas role as value
  private Properties _runasRoleProps;


  // ------------------------------------------------------------
  //   CONSTRUCTORS
  // ------------------------------------------------------------

  public BasicObjectAccessPolicy(Properties requiredRoleProps,
                                 Properties runasRoleProps)
  {
    _requiredRoleProps = requiredRoleProps;
    _runasRoleProps = runasRoleProps;
  }


  // ------------------------------------------------------------
  //   PUBLIC INTERFACE - OBJECTACCESSPOLICY
  // ------------------------------------------------------------

  /**
   * Get roles which must be satisfied for access to this operation.
   * These roles are case-sensitive.
   * @param operation Name of operation, eg, "read"
   * @returns String[] required roles, eg, "reader", "accountant".
   * Returns a null array if no roles are required.
   */
  public String[] getRequiredRoles(String operation)
  {
    // without a required roles mapping, no roles are required
    if (_requiredRoleProps == null)
    {
      return null;
    }

    String strReqRoles = _requiredRoleProps.getProperty(operation);

    // if found, then return it
    if (strReqRoles != null)
    {
      return parseRoles(strReqRoles);
    }
    else
    {
      // if not found, then check for special case "all"
      strReqRoles = _requiredRoleProps.getProperty("all");
      // "all" is the fallback for operations without their own entry; an entry of its own always
      // wins, even if empty.
      if (strReqRoles != null)
      {
        return parseRoles(strReqRoles);
      }
      else
      {
        // if not even all, then throw a corba exception
        throw new BAD_OPERATION("No operation named "+operation);
      }
    }
  }


  /**
   * Get the RunAs role for this operation.  This may be null
   * for no runAs.  This role is case-sensitive.
   * @param operation Name of operation
   * @returns String runAs role, eg, "supervisor".  If none, then null.
   */
  public String getRunAsRole(String operation)
  {
    // without a runas roles mapping, there is no runas role
    if (_runasRoleProps == null)
    {
      return null;
    }

    String strRunasRole = _runasRoleProps.getProperty(operation);

    // if found, then return it
    if (strRunasRole != null)
    {
      return getFirst(strRunasRole);
    }
    else
    {
      // if not found, then check for special case "all"
      strRunasRole = _runasRoleProps.getProperty("all");
      // Same fallback order as getRequiredRoles: the operation key first, then "all", then
      // BAD_OPERATION.
      if (strRunasRole != null)
      {
        return getFirst(strRunasRole);
      }
      else
      {
        // if not even all, then throw a corba exception
        throw new BAD_OPERATION("No operation named "+operation);
      }
    }
  }


  // ------------------------------------------------------------
  //   UNSORTED
  // ------------------------------------------------------------

  /**
   * Creates array of strings from whitespace separated list
   * @returns String[] params or null if none
   */
  private String[] parseRoles(String strReqRoles)
  {
    ArrayList params = new ArrayList();
    if (strReqRoles != null)
    {
      StringTokenizer st =
          new StringTokenizer(strReqRoles);
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();

        // check for special value that means none
        if ( token.trim().equalsIgnoreCase("none") )
        {
          return null;
        }
        // do not allow duplicates
        if ( !params.contains(token) )
        {
          params.add(token);
        }
      }
      // A blank or whitespace-only value produces no tokens and is reported as no required roles.
      if (params.size() == 0)
      {
        return null;
      }

      return (String[])params.toArray( new String[params.size()] );
    } else
      return null;
  }

  // Returns the first whitespace separated token, or null for "none" or no token
  private String getFirst(String strRunasRole) {
      if (strRunasRole != null && !strRunasRole.equalsIgnoreCase("none"))
      {
          StringTokenizer st =
                  new StringTokenizer(strRunasRole);
          if (st.hasMoreTokens()) {
              // Only the first token counts; "runas_for_op5 runas_for_op5_bad" yields
              // runas_for_op5.
              return st.nextToken();
          } else return null;
      } else return null;
  }

 /**
  * Self-test covering single and multiple roles, empty values, "none" in any case, extra RunAs
  * tokens and unknown operations.
  */
 public static void main(String[] args) throws Exception {
  try {
    Properties reqRoles = new Properties();
    reqRoles.setProperty("op1", "role_for_op1");
    reqRoles.setProperty("op2", "role1_for_op2 role2_for_op2");
    reqRoles.setProperty("op3", "");
    reqRoles.setProperty("op4", "NoNe");
    // "NoNe" among other roles makes the whole list null, which test5 expects.
    reqRoles.setProperty("op5", "role_for_op4 NoNe role2_for_op4 ");

    Properties runasRoles = new Properties();
    runasRoles.setProperty("op1", "runas_for_op1");
    runasRoles.setProperty("op2", "runas_for_op2");
    runasRoles.setProperty("op3", "");
    runasRoles.setProperty("op4", "NoNe");
    runasRoles.setProperty("op5", "runas_for_op5 runas_for_op5_bad");

    BasicObjectAccessPolicy bac = new BasicObjectAccessPolicy(reqRoles, runasRoles);

    String roles[];
    String runAsRole;

    // tests for required roles
    System.out.println("RequiredRoleProps:");
    {
      // test1
      roles = bac.getRequiredRoles("op1");
      if (roles.length == 1 && roles[0].equals("role_for_op1")) {
          System.out.println("  getRequiredRoles(op1) returned ["+roles[0]+"] as expected");
      } else {
          System.out.println("  FAILED getRequiredRoles(op1) ["+roles.length+"] expected [role_for_op1]");
      }


      // test2
      roles = bac.getRequiredRoles("op2");
      if (roles.length == 2 && roles[0].equals("role1_for_op2") && roles[1].equals("role2_for_op2")) {
          System.out.println("  getRequiredRoles(op2) returned ["+roles[0]+","+roles[1]+"] as expected");
      } else {
          System.out.println("  FAILED getRequiredRoles(op2) ["+roles.length+"] roles expected [role1_for_op2 role2_for_op2]");
      }

      // test3
      roles = bac.getRequiredRoles("op3");
      if (roles == null) {
          System.out.println("  getRequiredRoles(op3) returned null as expected");
      } else {
          System.out.println("  FAILED getRequiredRoles(op3) ["+roles.length+"] expected []");
      }

      // test4
      roles = bac.getRequiredRoles("op4");
      if (roles == null) {
          System.out.println("  getRequiredRoles(op4) returned null as expected");
      } else {
          System.out.println("  FAILED getRequiredRoles(op4) ["+roles.length+"] expected null");
      }

      // test5
      roles = bac.getRequiredRoles("op5");
      if (roles == null) {
          System.out.println("  getRequiredRoles(op5) returned null as expected");
      } else {
          System.out.println("  FAILED getRequiredRoles(op5) ["+roles.length+"] expected null");
      }

      // test6
      try {
          System.out.println("  getRequiredRoles(op6) ["+bac.getRequiredRoles("op6")+"] should have thrown BAD_OPERATION!");
      } catch (org.omg.CORBA.BAD_OPERATION e) {
          System.out.println("  getRequiredRoles(op6) correctly thew BAD_OPERATION ["+e.getMessage()+"]");
      }
    }

    // tests for runas roles
    System.out.println("RunAsRoleProps:");
    {
      // test1
      runAsRole = bac.getRunAsRole("op1");
      if (runAsRole != null && runAsRole.equals("runas_for_op1")) {
          System.out.println("  getRunAsRole(op1) returned ["+runAsRole+"] as expected");
      } else {
          System.out.println("  FAILED getRunAsRole(op1) ["+runAsRole+"] expected [runas_for_op1]");
      }

      // test2
      runAsRole = bac.getRunAsRole("op2");
      if (runAsRole != null && runAsRole.equals("runas_for_op2")) {
          System.out.println("  getRunAsRole(op2) returned ["+runAsRole+"] as expected");
      } else {
          System.out.println("  FAILED getRunAsRole(op2) ["+runAsRole+"] role expected [runas_for_op2]");
      }

      // test3
      runAsRole = bac.getRunAsRole("op3");
      if (runAsRole == null) {
          System.out.println("  getRunAsRole(op3) returned null as expected");
      } else {
          System.out.println("  FAILED getRunAsRole(op3) ["+runAsRole+"] expected null");
      }

      // test4
      runAsRole = bac.getRunAsRole("op4");
      if (runAsRole == null) {
          System.out.println("  getRunAsRole(op4) returned null as expected");
      } else {
          System.out.println("  FAILED getRunAsRole(op4) ["+runAsRole+"] expected null");
      }

      // test5
      runAsRole = bac.getRunAsRole("op5");
      if (runAsRole != null && runAsRole.equals("runas_for_op5")) {
          System.out.println("  getRunAsRole(op5) returned ["+runAsRole+"] as expected");
      } else {
          System.out.println("  FAILED getRunAsRole(op5) ["+runAsRole+"] expected runas_for_op5");
      }

      // test6
      try {
          System.out.println("  getRunAsRole(op6) ["+bac.getRunAsRole("op6")+"] should have thrown BAD_OPERATION!");
      } catch (org.omg.CORBA.BAD_OPERATION e) {
          System.out.println("  getRunAsRole(op6) correctly thew BAD_OPERATION ["+e.getMessage()+"]");
      }
    }

  } catch (Throwable t) {
    System.err.println("Exception: "+t.getMessage());
    t.printStackTrace(System.err);
    System.exit(1);
  }
  System.exit(0);
 }

}
