/*
 * Interprets one event of a Form as a small script: execute() looks up the event by id, then walks
 * its action list in order with index i and dispatches on each action code. Names beginning with
 * "@" are script variables kept in _vars and found through _varsIndex, "$" names are form controls
 * read and written through the parent activity, and "#" names are labels that jump actions search
 * for. The getVariables helpers resolve and type-check an action's result and operands into a
 * VarsResult before the comparison, arithmetic and string branches compute a value. A failed check
 * logs a formatted error and ends the whole event, not just that action.
 */
package fenmetor.apps.mapcel.logic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import fenmetor.apps.mapcel.model.Form;
import fenmetor.apps.mapcel.model.Form.Action;
import fenmetor.apps.mapcel.model.Form.Event;
import fenmetor.apps.mapcel.model.FormEventVariable;
import fenmetor.apps.mapcel.screens.DynamicFormActivity;

/**
 * Each instance is tied to one event id; execute() can be called again and rebuilds its variable
 * tables every time.
 */
public class FormEventExecutor
{
	/**
	 * Form whose events are searched and whose id, version and subversion appear in every error
	 * message.
	 */
	Form _form;
	/**
	 * Declared variables in declaration order; recreated empty by each execute(), so values never
	 * carry over between runs.
	 */
	ArrayList<FormEventVariable> _vars;
	/**
	 * Maps a variable name, including its "@" prefix, to its position in _vars; a name counts as
	 * declared exactly when it is a key here.
	 */
	Map<String, Integer> _varsIndex;
	/**
	 * Id of the event to run; also the first number in every error message.
	 */
	int _eventId;
	/**
	 * Activity through which control values are read and written, sections shown or hidden, fields
	 * focused and messages shown.
	 */
	DynamicFormActivity _parent;
	
	/**
	 * Stores references only; nothing is looked up until execute().
	 */
	public FormEventExecutor(Form form, int eventId, DynamicFormActivity parent)
	{
		_form=form;
		_eventId=eventId;
		_parent=parent;
	}
	
	/**
	 * Runs actions from index 0 upwards until the end-of-event action, the end of the list, or the
	 * first error. Codes that no branch matches, including the label actions (1001) that jumps
	 * search for, do nothing when reached in sequence.
	 */
	public void execute()
	{
		// No action runs if no event in the form has this id.
		Event evt=getEventById(_eventId);
		if (evt==null)
		{
            Logger.e("EXECEVT", getEventError("EVENT NOT FOUND", 0));
			return;
		}

		Log.d("TEST", "EXECUTING: " + _eventId);
        // The helpers below read these tables, so they must be created before any action is
        // processed.
        _varsIndex = new HashMap<>();
        _vars = new ArrayList<>();

		for (int i = 0; i < evt.getActions().size(); i++)
		{
            Action action = evt.getActions().get(i);

            // End of event
            if (action.getAction() == 1005)
                break;

            // Variable declaration
            if (action.getAction() == 1002)
            {
                // The name must carry the "@" prefix; the type text in operator2 is mapped to a
                // type code, and 1000 is the code the next check reports as an unknown type.
                if (notAVariable(action.getOperator1(), i))
                	break;

                int varType = FormEventVariable.getTypeByText(action.getOperator2());
                if (varType == 1000)
                {
                    Logger.e("EXECEVT", getEventError("UNKNOWN TYPE", i));
                	break;
                }

                // Redeclaring a name stops the event rather than resetting the existing variable.
                if (_varsIndex.containsKey(action.getOperator1()))
                {
                    Logger.e("EXECEVT", getEventError("ALREADY DECLARED", i));
                	break;
                }

                // The stored index is the list size before the add, which is the position the new
                // variable takes; declaring @a then @b stores 0 and 1.
                _varsIndex.put(action.getOperator1(), _vars.size());
                _vars.add(new FormEventVariable(varType));
			}
            // Assignment
            else if (action.getAction() == 1003)
			{
				// Assignment target: an existing variable for "@" results, or a placeholder of
				// type 1000 for "$" controls, which tells the code below to send the value to the
				// parent instead.
				FormEventVariable var = null;
				
				if (action.getResult().startsWith("@"))
				{
					// Is a variable
					if (notDeclared(action.getResult(), i))
	                	break;

					// var is the same object held in _vars, so the setValue calls below update the
					// declared variable in place.
					var=_vars.get(_varsIndex.get(action.getResult()));			
				}
				else if (action.getResult().startsWith("$"))
				{
					// Is a control
					var=new FormEventVariable(1000);
				}
				else
				{
                    Logger.e("EXECEVT", getEventError("UNKNOWN RESPONSE", i));
                	break;
				}

				// With a "@" source the value is copied; otherwise a control target takes the
				// parent's string for operator1 directly, while a variable target parses that
				// string with trySetValue and ends the event with TYPE MISMATCH if it does not
				// fit.
				if (action.getOperator1().startsWith("@"))
				{
					// Let ver is a variable
					if (notDeclared(action.getOperator1(), i))
	                	break;

					// Types must match unless the target is a control, in which case the source's
					// toString() text is written to the control.
					FormEventVariable vari=_vars.get(_varsIndex.get(action.getOperator1()));
					
					if (var.getType() != 1000 && typeMismatch(var, vari, i))
	                	break;

	                if (var.getType() == 1001)
	                	var.setValue(vari.getValueBool());
	                else if (var.getType() == 1002)
	                	var.setValue(vari.getValueInt());
	                else if (var.getType() == 1003)
	                	var.setValue(vari.getValueDouble());
	                else if (var.getType() == 1004)
	                	var.setValue(vari.getValueString());
	                else if (var.getType() == 1000)
	                	_parent.setStrValueForOper(action.getResult(), vari.toString());
				}
				else if (var.getType() == 1000)
					_parent.setStrValueForOper(action.getResult(), _parent.getStrValueForOper(action.getOperator1()));
                else if (!varTrySetValue(var, _parent.getStrValueForOper(action.getOperator1()), i))
                	break;
			}
            // Conditional jump
            else if (action.getAction() == 1004)
			{
				// The condition is either a declared variable that must have type 1001, or any
				// other operand whose string from the parent is parsed into a fresh type-1001
				// variable; a false condition simply falls through to the next action.
				FormEventVariable res = null;
				
				// Get the condition value
				if (action.getOperator1().startsWith("@"))
				{
					if (notDeclared(action.getOperator1(), i))
	                	break;
					res=_vars.get(_varsIndex.get(action.getOperator1()));

					if (badType(res, 1001, i))
	                	break;
				}
				else
				{
					res=new FormEventVariable(1001);

					if (!varTrySetValue(res, _parent.getStrValueForOper(action.getOperator1()), i))
	                	break;
				}

				// Whether to jump associated with the condition
				if (res.getValueBool())
				{
					// Search the label
                    if (action.getResult().startsWith("#"))
					{				
						// Scans the whole list from the start for an action with code 1001 whose
						// operator1 equals the target, so the first match wins and backward jumps
						// work. Setting i to the label's index lets the loop's i++ resume after
						// the label; a label at index 2 makes index 3 run next.
						boolean labelFound=false;
	                	for (int j=0; j<evt.getActions().size(); j++)
	                	{
	                        Action ac = evt.getActions().get(j);
                            if (ac.getAction() == 1001 &&
									ac.getOperator1().equals(action.getResult()))
	                		{
								labelFound=true;
								i=j;
								break;
	                		}
	                	}

						if (!labelFound)
						{
                            // i still holds the jump's own index here, so the error points at the
                            // jump.
                            Logger.e("EXECEVT", getEventError("LABEL NOT FOUND " + action.getResult(), i));
                        	break;
						}							
					}
	                else
	                {
                        // A missing "#" prefix is only detected when the condition is true.
                        Logger.e("EXECEVT", getEventError("ACTION RESULT NOT FOUND", i));
                    	break;
	                }	                
				}				
			}
			// Unconditional jump
			else if (action.getAction() == 1023)
			{
				// Find the associated tag
				if (action.getOperator1().startsWith("#"))
				{
					// Same label search as the conditional jump, but taken every time this action
					// is reached.
					boolean labelFound=false;

			       	for (int j=0; j<evt.getActions().size(); j++)
				   	{
						Action ac = evt.getActions().get(j);
						if (ac.getAction() == 1001 && ac.getOperator1().equals(action.getOperator1()))
				       	{
							labelFound=true;
							i=j;
							break;
                        }
				   	}

					if (!labelFound)
					{
                        Logger.e("EXECEVT", getEventError("LABEL NOT FOUND", i));
						break;
					}
				}
				else
				{
                    Logger.e("EXECEVT", getEventError("LABEL REQUIRED", i));
					break;
				}
			}
			// Equality
			else if (action.getAction() == 1006)
			{
				  // The result must be a declared variable of type 1001 and both operands must
				  // share one type; strings are compared with equals() rather than by reference.
				  VarsResult vars = getVariablesLogical(action, i);
                if (!vars.isResult())
					break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();
					
				// Only the first operand's type selects the comparison, which is enough because
				// getVariablesLogical already rejected operands of different types.
				int t1=var1.getType();

				if (t1==1001)
					res.setValue(var1.getValueBool()==var2.getValueBool());
				else if (t1==1002)
					res.setValue(var1.getValueInt()==var2.getValueInt());
				else if (t1==1003)
					res.setValue(var1.getValueDouble()==var2.getValueDouble());
				else if (t1==1004)
					res.setValue(var1.getValueString().equals(var2.getValueString()));
			}
            // Less than / greater than
            else if (action.getAction() == 1007 || action.getAction() == 1008)
			{
                VarsResult vars = getVariablesLogical(action, i);
                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();

                // Ordering is computed only for types 1002 and 1003, read as int and double; for
                // any other operand type the result variable keeps its previous value.
                int t1 = var1.getType();
                Log.d("TEST", "" + res.getType());

                if (res.getType() != 1001 && res.getType() != 1004)
                {
                    Logger.e("EXECEVT", getEventError("BAD TYPE", i));
                    break;
                }

                if (action.getAction() == 1007)
                {
                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() < var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() < var2.getValueDouble());
                }
                else if (action.getAction() == 1008)
                {
                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() > var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() > var2.getValueDouble());
                }
            }
            // Logical and / or
            else if (action.getAction() == 1010 || action.getAction() == 10011)
            {
                // Result and both operands must be type 1001; code 1010 computes and, 10011
                // computes or.
                VarsResult vars = getVariablesType(action, 1001, 1001, i);

                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();

                if (action.getAction() == 1010)
                    res.setValue(var1.getValueBool() && var2.getValueBool());
                else if (action.getAction() == 10011)
                    res.setValue(var1.getValueBool() || var2.getValueBool());
            }
            // Logical negation
            else if (action.getAction() == 1009)
            {
                // One operand and the result, both of type 1001; the result receives the negation.
                VarsResult vars = getVariablesSingleType(action, 1001, 1001, i);
                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable res = vars.getRes();

                res.setValue(!var1.getValueBool());
            }
            // Arithmetic
            else if (action.getAction() == 1012 || action.getAction() == 1013
                    || action.getAction() == 1014 || action.getAction() == 1015)
			{
				// Operands are parsed or checked against the result variable's type; with result
				// @r of type 1002 and operands "7" and "2", code 1015 stores 7 / 2 = 3 by integer
				// division.
				VarsResult vars = getVariablesArithmetic(action, i);

                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();

                int t1 = var1.getType();

                // Not valid types
                if (res.getType() == 1001 || res.getType() == 1004)
                {
                    // Results of type 1001 or 1004 are refused; the branches below only compute
                    // for 1002 and 1003.
                    Logger.e("EXECEVT", getEventError("BAD TYPE", i));
                    break;
                }

                if (action.getAction() == 1012)
                {
                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() + var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() + var2.getValueDouble());
                }
                else if (action.getAction() == 1013)
                {
                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() - var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() - var2.getValueDouble());
                }
                else if (action.getAction() == 1014)
                {
                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() * var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() * var2.getValueDouble());
                }
                else if (action.getAction() == 1015)
                {
                    // Integer division by zero would throw ArithmeticException, so it is rejected
                    // first; double division is not checked and follows floating-point rules, so
                    // 1.0 / 0.0 gives Infinity.
                    if (t1 == 1002 && var2.getValueInt() == 0)
                    {
                        Logger.e("EXECEVT", getEventError("DIVISION BY ZERO", i));
                        break;
                    }

                    if (t1 == 1002)
                        res.setValue(var1.getValueInt() / var2.getValueInt());
                    else if (t1 == 1003)
                        res.setValue(var1.getValueDouble() / var2.getValueDouble());
                }
            }
            // String length
            else if (action.getAction() == 1018)
            {
                // Result must be type 1002 and the operand type 1004; the result is the string's
                // character count.
                VarsResult vars = getVariablesSingleType(action, 1002, 1004, i);

                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable res = vars.getRes();

                res.setValue(var1.getValueString().length());
            }
            // String concatenation
            else if (action.getAction() == 1019)
            {
                // Result must be type 1004; variable operands of any type are accepted and joined
                // through toString(), so an int 4 and the text "x" give "4x".
                VarsResult vars = getVariablesString(action, i);

                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();

                res.setValue(var1.toString() + var2.toString());
            }
            // String contains
            else if (action.getAction() == 1020)
            {
                // Result of type 1001 and both operands of type 1004; true when the first
                // operand's text contains the second's.
                VarsResult vars = getVariablesType(action, 1001, 1004, i);

                if (!vars.isResult())
                    break;

                FormEventVariable var1 = vars.getVar1();
                FormEventVariable var2 = vars.getVar2();
                FormEventVariable res = vars.getRes();

                res.setValue(var1.toString().contains(var2.toString()));
            }
            // Show section
            else if (action.getAction() == 1016)
            {
                // The section and field names are passed through as written; resolving them is
                // left to the parent.
                _parent.setSectionVisibility(action.getOperator1(), true);
			}
            // Hide section
            else if (action.getAction() == 1017)
            {
                _parent.setSectionVisibility(action.getOperator1(), false);
			}
            // Focus field
            else if (action.getAction() == 1022)
			{
                _parent.focusField(action.getOperator1());
			}
            // Show message
            else if (action.getAction() == 1021)
            {
                // A "@" operand shows the variable's toString(); anything else is handed to the
                // parent to turn into text.
                String msg = "";
                if (action.getOperator1().startsWith("@"))
                {
                    // Is a variable
                    if (notDeclared(action.getOperator1(), i))
                        break;

                    msg = _vars.get(_varsIndex.get(action.getOperator1())).toString();
                }
                else
                    msg = _parent.getStrValueForOper(action.getOperator1());

                _parent.showMessasge(msg);
            }
            else if (action.getAction() == 1000)
            {
                // Code 1000 is the only code explicitly treated as an error; other unmatched codes
                // are skipped.
                Logger.e("EXECEVT", getEventError("ACTION NOT FOUND", i));
				break;
			}
		}

		// Reached both on normal completion and after any error break.
		Log.d("TEST", "END EXECUTING: " + _eventId);
	}

    private VarsResult getVariablesLogical(Action action, int ln)
    {
        VarsResult vars = new VarsResult();

        vars.setResult(false);

        if (notAVariable(action.getResult(), ln))
            return vars;

        if (notDeclared(action.getResult(), ln))
            return vars;

        // Found the result variable
        vars.setRes(_vars.get(_varsIndex.get(action.getResult())));

        // Verify is boolean type
        if (badType(vars.getRes(), 1001, ln))
            return vars;

        int opType = 1004;
        if (action.getOperator1().startsWith("@"))
        {
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            opType = _vars.get(_varsIndex.get(action.getOperator1())).getType();
        }
        else if (action.getOperator2().startsWith("@"))
        {
            if (notDeclared(action.getOperator2(), ln))
                return vars;

            opType = _vars.get(_varsIndex.get(action.getOperator2())).getType();
        }


        //region Get first op variable

        if (action.getOperator1().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            vars.setVar1(_vars.get(_varsIndex.get(action.getOperator1())));
        }
        else
        {
            FormEventVariable operator1 = new FormEventVariable(opType);

            if (!varTrySetValue(operator1, _parent.getStrValueForOper(action.getOperator1()), ln))
                return vars;

            vars.setVar1(operator1);
        }

        //endregion

        //region Get second op variable

        if (action.getOperator2().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator2(), ln))
                return vars;

            vars.setVar2(_vars.get(_varsIndex.get(action.getOperator2())));
        }
        else
        {
            FormEventVariable operator2 = new FormEventVariable(opType);

            if (!varTrySetValue(operator2, _parent.getStrValueForOper(action.getOperator2()), ln))
                return vars;

            vars.setVar2(operator2);
        }

        //endregion

        if (typeMismatch(vars.getVar1(), vars.getVar2(), ln))
            return vars;

        vars.setResult(true);
        return vars;
    }

    /**
     * Like getVariablesLogical, but the result must be type 1004 and literals are always parsed as
     * 1004; operand types are not compared, since the caller converts both operands to text.
     */
    private VarsResult getVariablesString(Action action, int ln)
    {
        VarsResult vars = new VarsResult();

        vars.setResult(false);

        if (notAVariable(action.getResult(), ln))
            return vars;

        if (notDeclared(action.getResult(), ln))
            return vars;

        // Found the result variable
        vars.setRes(_vars.get(_varsIndex.get(action.getResult())));

        // Verify is string
        if (badType(vars.getRes(), 1004, ln))
            return vars;

        // Get the first operator
        if (action.getOperator1().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            vars.setVar1(_vars.get(_varsIndex.get(action.getOperator1())));
        }
        else
        {
            FormEventVariable operator1 = new FormEventVariable(1004);

            if (!varTrySetValue(operator1, _parent.getStrValueForOper(action.getOperator1()), ln))
                return vars;

            vars.setVar1(operator1);
        }

        // Get the second operator
        if (action.getOperator2().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator2(), ln))
                return vars;

            vars.setVar2(_vars.get(_varsIndex.get(action.getOperator2())));
        }
        else
        {
            FormEventVariable operator2 = new FormEventVariable(1004);

            if (!varTrySetValue(operator2, _parent.getStrValueForOper(action.getOperator2()), ln))
                return vars;

            vars.setVar2(operator2);
        }

        vars.setResult(true);
        return vars;
    }

    /**
     * Each operand must end up with exactly the result's type; an int result with a double
     * variable operand fails with TYPE MISMATCH. The result type itself is not checked here;
     * execute() rejects types 1001 and 1004.
     */
    private VarsResult getVariablesArithmetic(Action action, int ln)
    {
        VarsResult vars = new VarsResult();

        vars.setResult(false);

        if (notAVariable(action.getResult(), ln))
            return vars;

        if (notDeclared(action.getResult(), ln))
            return vars;

        // Found the result variable
        vars.setRes(_vars.get(_varsIndex.get(action.getResult())));
        // The result's declared type decides how literal operands are parsed.
        int type = vars.getRes().getType();

        //region Get first op variable

        if (action.getOperator1().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            vars.setVar1(_vars.get(_varsIndex.get(action.getOperator1())));
        }
        else
        {
            FormEventVariable operator1 = new FormEventVariable(type);

            if (!varTrySetValue(operator1, _parent.getStrValueForOper(action.getOperator1()), ln))
                return vars;

            vars.setVar1(operator1);
        }

        if (typeMismatch(vars.getRes(), vars.getVar1(), ln))
            return vars;

        //endregion

        //region Get second op variable

        if (action.getOperator2().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator2(), ln))
                return vars;

            vars.setVar2(_vars.get(_varsIndex.get(action.getOperator2())));
        }
        else
        {
            FormEventVariable operator2 = new FormEventVariable(type);

            if (!varTrySetValue(operator2, _parent.getStrValueForOper(action.getOperator2()), ln))
                return vars;

            vars.setVar2(operator2);
        }

        //endregion

        if (typeMismatch(vars.getRes(), vars.getVar2(), ln))
            return vars;

        vars.setResult(true);
        return vars;
    }

    /**
     * Two-operand resolver with fixed types: the result must be typeRes and each operand, whether
     * a variable or a parsed literal, must be typeOp. A parsed literal already has typeOp, so
     * badType can only fail for a variable of another type.
     */
    private VarsResult getVariablesType(Action action, int typeRes, int typeOp, int ln)
    {
        VarsResult vars = new VarsResult();

        vars.setResult(false);

        // Not a var
        if (notAVariable(action.getResult(), ln))
            return vars;

        // Not defined
        if (notDeclared(action.getResult(), ln))
            return vars;

        // Found the result variable
        vars.setRes(_vars.get(_varsIndex.get(action.getResult())));

        // Verify type
        if (badType(vars.getRes(), typeRes, ln))
            return vars;

        //region Get first op variable

        if (action.getOperator1().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            vars.setVar1(_vars.get(_varsIndex.get(action.getOperator1())));
        }
        else
        {
            FormEventVariable operator1 = new FormEventVariable(typeOp);

            if (!varTrySetValue(operator1, _parent.getStrValueForOper(action.getOperator1()), ln))
                return vars;

            vars.setVar1(operator1);
        }

        if (badType(vars.getVar1(), typeOp, ln))
            return vars;

        //endregion

        //region Get second op variable

        if (action.getOperator2().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator2(), ln))
                return vars;

            vars.setVar2(_vars.get(_varsIndex.get(action.getOperator2())));
        }
        else
        {
            FormEventVariable operator2 = new FormEventVariable(typeOp);

            if (!varTrySetValue(operator2, _parent.getStrValueForOper(action.getOperator2()), ln))
                return vars;

            vars.setVar2(operator2);
        }

        if (badType(vars.getVar2(), typeOp, ln))
            return vars;

        //endregion

        vars.setResult(true);
        return vars;
    }

    /**
     * One-operand form of getVariablesType; _var2 stays null, so callers read only var1 and res.
     */
    private VarsResult getVariablesSingleType(Action action, int typeRes, int typeOp, int ln)
    {
        VarsResult vars = new VarsResult();

        vars.setResult(false);

        // Not a var
        if (notAVariable(action.getResult(), ln))
            return vars;

        // Not defined
        if (notDeclared(action.getResult(), ln))
            return vars;

        // Found the result variable
        vars.setRes(_vars.get(_varsIndex.get(action.getResult())));

        // Verify type
        if (badType(vars.getRes(), typeRes, ln))
            return vars;

        //region Get first op variable

        if (action.getOperator1().startsWith("@"))
        {
            //Let ver is a variable
            if (notDeclared(action.getOperator1(), ln))
                return vars;

            vars.setVar1(_vars.get(_varsIndex.get(action.getOperator1())));
        }
        else
        {
            FormEventVariable operator1 = new FormEventVariable(typeOp);

            if (!varTrySetValue(operator1, _parent.getStrValueForOper(action.getOperator1()), ln))
                return vars;

            vars.setVar1(operator1);
        }

        if (badType(vars.getVar1(), typeOp, ln))
            return vars;

        //endregion

        vars.setResult(true);
        return vars;
    }

    /**
     * Returns true and logs on failure, so callers write "if (notAVariable(...)) break";
     * notDeclared, typeMismatch and badType share this convention, while varTrySetValue returns
     * true on success.
     */
    private boolean notAVariable(String text, int ln)
	{
		if (!text.startsWith("@"))
		{
            Logger.e("EXECEVT", getEventError("INCORRECT SINTAX", ln));
			return true;
		}

		return false;
	}
	
	/**
	 * Looks up the full name with its "@" prefix, matching the keys stored at declaration.
	 */
	private boolean notDeclared(String text, int ln)
	{
		if (!_varsIndex.containsKey(text))
		{
            Logger.e("EXECEVT", getEventError("VAR NOT DECLARED", ln));
			return true;
		}
		return false;
	}

    private boolean typeMismatch(FormEventVariable v1, FormEventVariable v2, int ln)
	{
		if (v1.getType()!=v2.getType())
		{
            Logger.e("EXECEVT", getEventError("TYPE MISMATCH", ln));
			return true;
		}

		return false;
	}
	
	/**
	 * Parsing and type checking are left to trySetValue; a false return is reported with the same
	 * TYPE MISMATCH text that typeMismatch uses.
	 */
	private boolean varTrySetValue(FormEventVariable var, String value, int ln)
	{
		if (!var.trySetValue(value))
		{
            Logger.e("EXECEVT", getEventError("TYPE MISMATCH", ln));
			return false;
		}
		
		return true;
	}

    private boolean badType(FormEventVariable var, int type, int ln)
    {
        if (var.getType() != type)
        {
            Logger.e("EXECEVT", getEventError("BAD TYPE", ln));
            return true;
        }

        return false;
    }

    /**
     * Locale.US keeps the numbers formatted the same on every device; event 7, action index 3,
     * form 12 version 1.0 gives "EVT: 7 VAR NOT DECLARED LINE: 3 FORM: 12 1.0".
     */
    private String getEventError(String msg, int ln)
	{
		return String.format(Locale.US, "EVT: %d %s LINE: %d FORM: %d %d.%d", _eventId, msg, ln, _form.getId(), _form.getVersion(), _form.getSubversion());
	}
	
	/**
	 * Linear scan returning the first event with the id, or null when none matches.
	 */
	private Event getEventById(int id)
	{
		for (int i=0; i<_form.getEvents().size(); i++)
			if (_form.getEvents().get(i).getId()==id)
				return _form.getEvents().get(i);
		
		return null;		
	}

    /**
     * Carries a helper's outcome back to execute(): the resolved result and operand variables plus
     * a flag set true only after every check passed; on failure some references may still be null.
     */
    private static class VarsResult
    {
        private FormEventVariable _res;
        private FormEventVariable _var1;
        private FormEventVariable _var2;
        private boolean _result = false;

        public boolean isResult() {
            return _result;
        }

        public void setResult(boolean result) {
            this._result = result;
        }

        public FormEventVariable getVar1() {
            return _var1;
        }

        public void setVar1(FormEventVariable var1) {
            this._var1 = var1;
        }

        public FormEventVariable getVar2() {
            return _var2;
        }

        public void setVar2(FormEventVariable var2) {
            this._var2 = var2;
        }

        public FormEventVariable getRes() {
            return _res;
        }

        public void setRes(FormEventVariable res) {
            this._res = res;
        }
    }
}
