/*
 * Holds form dependency rules read from DependencyRules.xml in the app's private files directory
 * and checks them against the DataSent table to decide what a user may do when opening a form. The
 * constructor parses the file once through XMLDependencyRulesHandler, and later lookups only
 * search the in-memory list. ValidateOpening finds the rule for a form, opens a DataSentDS for the
 * duration of the check, and fills an OpeningResult with open captures to reuse or link, or with
 * the forms that must be captured first.
 */
package fenmetor.apps.mapcel.model;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import fenmetor.apps.mapcel.logic.Logger;
import fenmetor.apps.mapcel.logic.XMLDependencyRulesHandler;

public class DependencyRules {

    /**
     * Starts as an empty list, so if the file is missing or unreadable the list stays usable and
     * no form has a rule.
     */
    private ArrayList<DependencyRule> Rules;
    private final Context _context;

    public DependencyRules(Context context) {
        _context = context;
        Rules = new ArrayList<DependencyRule>();

        Load();
    }

    /**
     * Any parsing error is logged and swallowed. Rules is replaced only after the parse succeeds.
     */
    private void Load() {
        ContextWrapper cw = new ContextWrapper(_context);
        File file = new File(cw.getFilesDir(), "DependencyRules.xml");

        SAXParserFactory spf = SAXParserFactory.newInstance();
        spf.setNamespaceAware(true);
        try {
            SAXParser sp = spf.newSAXParser();
            XMLDependencyRulesHandler handler = new XMLDependencyRulesHandler();
            sp.parse(file, handler);
            Rules = handler.getRules();
        }
        catch(Exception ex) {
            Logger.AppendLog("Cannot read Dependency Rules XML: " + ex.toString());
        }
    }

    /**
     * Returns an empty OpeningResult with CapturePrev false when the form has no rule or its
     * NodeType is not 1, 2 or 3. For type 1 that disallows multiple captures and has open
     * captures, the newest becomes Opened, the rule's ClosedBy ids are copied, and every open
     * capture goes into Recapture. In every other type 1 case, CapturePrev is set. For types 2 and
     * 3, open captures of each required form become Options, and only if there are none are the
     * required form ids returned in Requires.
     */
    public OpeningResult ValidateOpening(int formId) {
        OpeningResult result = new OpeningResult();

        DependencyRule dependencyRule = GetRules(formId);
        if (dependencyRule != null) {
            DataSentDS dataSentDS = new DataSentDS(_context);
            dataSentDS.Open();

            // Validations
            switch (dependencyRule.NodeType) {
                case 1:
                    if (dependencyRule.AllowsMultiple == false) {
                        ArrayList<DataSentDS.DataSent> formsOpened = dataSentDS.GetFormsOpened(formId);
                        Log.d("TEST", "Total Opened: " + formsOpened.size());
                        if (formsOpened.size() > 0) {
                            // GetFormsOpened sorts by date descending, so index 0 is the most
                            // recent open capture.
                            DataSentDS.DataSent formToUse = formsOpened.get(0);

                            // We put list of forms that closes current form
                            result.Opened = formToUse;
                            for (int keyClosedBy = 0; keyClosedBy < dependencyRule.ClosedBy.size(); keyClosedBy++) {
                                result.ClosedBy.add(dependencyRule.ClosedBy.get(keyClosedBy));
                            }

                            // Add the opened captures of current form
                            for (DataSentDS.DataSent dataSentForm : formsOpened) {
                                OpeningResult.Option formOpened = new OpeningResult.Option();
                                formOpened.Id = dataSentForm.getId();
                                formOpened.FldRelation = dataSentForm.getFldRelation();
                                formOpened.DateTime = dataSentForm.getDate();
                                formOpened.FormId = formId;
                                result.Recapture.add(formOpened);
                            }
                        } else {
                            result.CapturePrev = true;
                        }
                    } else {
                        result.CapturePrev = true;
                    }
                    break;
                case 2:
                case 3:
                    for (int keyRequires = 0; keyRequires < dependencyRule.Requires.size(); keyRequires++) {
                        int closingFormId = dependencyRule.Requires.get(keyRequires);

                        ArrayList<DataSentDS.DataSent> formsOpened = dataSentDS.GetFormsOpened(closingFormId);
                        for (DataSentDS.DataSent dataSentForm : formsOpened) {
                            OpeningResult.Option formOpened = new OpeningResult.Option();
                            formOpened.Id = dataSentForm.getId();
                            formOpened.FldRelation = dataSentForm.getFldRelation();
                            formOpened.DateTime = dataSentForm.getDate();
                            // FormId records the required form this option came from, not the form
                            // being opened.
                            formOpened.FormId = closingFormId;
                            result.Options.add(formOpened);
                        }
                    }
                    if (result.Options.size() == 0) {
                        for (int keyRequires = 0; keyRequires < dependencyRule.Requires.size(); keyRequires++) {
                            result.Requires.add(dependencyRule.Requires.get(keyRequires));
                        }
                    }
                    break;
            }

            dataSentDS.Close();
        }

        return result;
    }

    /**
     * True whenever any rule exists for the form, whatever its node type.
     */
    public boolean RequiresClosure(int formId) {
        return (GetRules(formId) != null);
    }

    /**
     * Linear search that returns the first rule with this form id, so a later duplicate entry from
     * the XML is never reached.
     */
    public DependencyRule GetRules(int formId) {
        for(DependencyRule rule : Rules) {
            if (rule.FormId == formId) {
                return rule;
            }
        }

        return null;
    }

    public static class DependencyRule {
        public final int FormId;
        public final int NodeType;
        public final boolean AllowsMultiple;
        public final ArrayList<Integer> Requires;
        public final ArrayList<Integer> ClosedBy;

        public DependencyRule(int formId, int nodetype, boolean allowsMultiple) {
            FormId = formId;

            NodeType = nodetype;

            AllowsMultiple = allowsMultiple;

            Requires = new ArrayList<Integer>();

            ClosedBy = new ArrayList<Integer>();
        }
    }

    public static class OpeningResult {
        public final ArrayList<Integer> Requires;
        public final ArrayList<Integer> ClosedBy;
        public DataSentDS.DataSent Opened;
        public final ArrayList<Option> Options;
        public final ArrayList<Option> Recapture;
        public boolean CapturePrev;

        public OpeningResult() {
            Requires = new ArrayList<Integer>();

            ClosedBy = new ArrayList<Integer>();

            Opened = null;

            Options = new ArrayList<Option>();

            Recapture = new ArrayList<Option>();

            CapturePrev = false;
        }

        /**
         * Describes one open capture offered to the user: its row id, relation value, dsDate value
         * and the form it belongs to.
         */
        public static class Option implements Serializable{
            private static final long serialVersionUID = 1L;
            public long Id;
            public String FldRelation;
            public long DateTime;
            public int FormId;
        }
    }
}
