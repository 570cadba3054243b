package aiai.core.domain;

import aiai.core.utility.json.JSONUtilities;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

import springutils.GuiGlobals;
import springutils.SpringUtilities;

/** Generate a set of controls based on a configuration object. */
public class ParametersDialog extends JDialog
implements ActionListener
{ /** Option key that stands for a randomly chosen option. */
  private static final String RANDOM_PLACEHOLDER = "(random)";
  private static final long serialVersionUID = 8402232678809373264L;

  /** Text and action command of the accept button. */
  private static final String BUTTON_TEXT_OK = "OK";
  /** Text and action command of the button that keeps the defaults. */
  private static final String BUTTON_TEXT_CANCEL = "Use Defaults";

  private static final String CONTROL_LABEL = "label";
  private static final String CONTROL_TYPE = "type";
  private static final String CONTROL_MIN = "min";
  private static final String CONTROL_MAX = "max";
  private static final String CONTROL_OPTION_KEYS = "options";
  private static final String CONTROL_OPTION_NAMES = "optionNames";
  private static final String CONTROL_DEFAULT = "default";
  private static final String CONTROL_KEY = "key";

  /**
   * Values of the type entry. masterList and masterListAltNames also serve as keys into the
   * configuration object.
   */
  private static final String TYPE_INTEGER = "integer";
  private static final String TYPE_BOOLEAN = "boolean";
  private static final String TYPE_MULTI_OPTION = "multiOption";
  private static final String TYPE_STRING_OPTION = "stringOption";
  private static final String TYPE_INTEGER_OPTION = "integerOption";
  private static final String TYPE_DOUBLE_OPTION = "doubleOption";
  private static final String TYPE_MASTERLIST = "masterList";
  private static final String TYPE_MASTERLIST_ALTNAMES = "masterListAltNames";

  /**
   * Parallel arrays indexed by parameter position. trueNames is filled only for the masterList,
   * stringOption and multiOption types and stays null for the others.
   */
  private String[] keys;
  private String[] types;
  private String[][] trueNames;
  private JComponent[] controls;
  /** Configuration object */
  private Object config;

  /** Store controls' values in map entries keyed with their identifiers. */
  public Map<String, Object> selections = new HashMap<>();

  /** Padding used around and between the grid cells. */
  private static final int BORDER = 20;

  /**
   * Build a dialog with one labelled control per configured parameter.
   * @param config
   *          configuration object that receives the chosen values
   * @param params
   *          parameter descriptions, each a String-keyed map
   */
  public ParametersDialog(Object config, List<Object> params)
  { super( GuiGlobals.getDefaultDialogParent(),
           JSONUtilities.findString(config, "name", "???") + " Parameters",
           Dialog.ModalityType.APPLICATION_MODAL );

    this.config = config;

    // create main panel and place into dialog
    JPanel cp = new JPanel();
    cp.setLayout( new BoxLayout(cp, BoxLayout.PAGE_AXIS) );
    getContentPane().add( cp );

    // create inner panel for parameter grid
    JPanel pp = new JPanel();
    SpringLayout layout = new SpringLayout();
    pp.setLayout( layout );
    cp.add( pp );

    // size arrays from list of configured parameters
    keys = new String[params.size()];
    types = new String[params.size()];
    trueNames = new String[params.size()][];
    controls = new JComponent[params.size()];

    // iterate over parameter list to create a grid
    int count = 0;
    for ( Object po : params )
    { // may safely treat the parameter object as String-keyed Map
      // An element that is not a Map fails here with ClassCastException.
      @SuppressWarnings( "unchecked" )
      Map<String, Object> pm = (Map<String, Object>) po;

      // Key and type must be present; a null type makes the switch below throw
      // NullPointerException.
      keys[count] = (String) pm.get( CONTROL_KEY );
      types[count] = (String) pm.get( CONTROL_TYPE );

      // create the control
      switch ( types[count] )
      { case TYPE_INTEGER:
        { int min = JSONUtilities.findInt( pm, CONTROL_MIN, -1 );
          int max = JSONUtilities.findInt( pm, CONTROL_MAX, -1 );
          int dflt = JSONUtilities.findInt( pm, CONTROL_DEFAULT, -1 );

          // The list runs from min to max inclusive, and the default is chosen by its offset from
          // min. Min 2 and max 5 give 2, 3, 4, 5, and default 4 selects index 2. The default must
          // lie in that range or setSelectedIndex throws; a max below min minus one makes the
          // array size negative.
          Integer[] vals = new Integer[max - min + 1];
          for ( int i = 0; i < vals.length; ++i )
            vals[i] = i + min;
          controls[count] = new JComboBox<Integer>( vals );
          ((JComboBox<Integer>) controls[count])
            .setSelectedIndex( dflt - min );
        } break;
        case TYPE_BOOLEAN:
        { boolean dflt = JSONUtilities.findBoolean( pm, CONTROL_DEFAULT, false );

          controls[count] = new JCheckBox();
          ((JCheckBox) controls[count]).setSelected( dflt );
        } break;
        case TYPE_DOUBLE_OPTION:
        { double dflt = JSONUtilities.findDouble( pm, CONTROL_DEFAULT, -1 );
          double[] opts = JSONUtilities.findDoubleArray( pm, CONTROL_OPTION_KEYS );

          Double[] oobs = new Double[opts.length];
          for ( int i = 0; i < oobs.length; ++i )
            oobs[i] = opts[i];

          // A default that is not among the options leaves the first option selected; the -1
          // fallback matches only if -1 is itself an option.
          controls[count] = new JComboBox<Double>( oobs );
          ((JComboBox<Double>) controls[count]).setSelectedItem( dflt );
        } break;
        case TYPE_INTEGER_OPTION:
        { int dflt = JSONUtilities.findInt( pm, CONTROL_DEFAULT, -1 );
          int[] opts = JSONUtilities.findIntArray( pm, CONTROL_OPTION_KEYS );

          Integer[] oobs = new Integer[opts.length];
          for ( int i = 0; i < oobs.length; ++i )
            oobs[i] = opts[i];

          controls[count] = new JComboBox<Integer>( oobs );
          ((JComboBox<Integer>) controls[count]).setSelectedItem( dflt );
        } break;
        case TYPE_MASTERLIST:
        { // options and their display names come from the configuration object
          String dflt = JSONUtilities.findString( pm, CONTROL_DEFAULT, "" );
          String[] keyArray = 
                JSONUtilities.findStringArray( config, TYPE_MASTERLIST );
          // The keys come from the configuration object's masterList array, not from this
          // parameter. Labels and keys must line up by index, because the chosen index is later
          // used to pick the key.
          trueNames[count] = keyArray;
          String[] labels = JSONUtilities.containsKey(config, TYPE_MASTERLIST_ALTNAMES) 
                ? JSONUtilities.findStringArray( config, TYPE_MASTERLIST_ALTNAMES ) 
                : keyArray;

          // The default is matched against the displayed labels, not the keys, so when alternative
          // names are present it must be one of those names. A default that is not in the list
          // leaves the first entry selected.
          controls[count] = new JComboBox<String>( labels );
          ((JComboBox<String>) controls[count]).setSelectedItem( dflt );
        } break;
        // Both types build the same combo box and differ only in how the OK handler stores the
        // choice.
        case TYPE_MULTI_OPTION:
        case TYPE_STRING_OPTION:
        { String dflt = JSONUtilities.findString( pm, CONTROL_DEFAULT, "" );
          String[] keyArray = 
                JSONUtilities.findStringArray( pm, CONTROL_OPTION_KEYS );
          trueNames[count] = keyArray;
          String[] labels = JSONUtilities.containsKey(pm, CONTROL_OPTION_NAMES) 
                ? JSONUtilities.findStringArray( pm, CONTROL_OPTION_NAMES ) 
                : keyArray;

          controls[count] = new JComboBox<String>( labels );
          ((JComboBox<String>) controls[count]).setSelectedItem( dflt );
        } break;
      }

      // create the label
      String lbl = (String) pm.get( CONTROL_LABEL );
      JLabel label = new JLabel( lbl );
      label.setLabelFor( controls[count] );

      // add the components into the grid
      pp.add( label );
      pp.add( controls[count] );

      // After the loop, count equals the number of parameters and gives the grid's row count, with
      // a label and a control in each row.
      count += 1;
    }

    // apply grid format
    SpringUtilities.makeCompactGrid( pp, count, 2,
                                     ParametersDialog.BORDER,
                                     ParametersDialog.BORDER,
                                     ParametersDialog.BORDER,
                                     ParametersDialog.BORDER );

    // create inner panel for dialog buttons
    JPanel bp = new JPanel();
    bp.setLayout( new BoxLayout(bp, BoxLayout.LINE_AXIS) );
    cp.add( bp );

    // add and register a button
    JButton okButton = new JButton( ParametersDialog.BUTTON_TEXT_OK );
    // actionPerformed switches on this command, so it must match the constant there.
    okButton.setActionCommand( ParametersDialog.BUTTON_TEXT_OK );
    okButton.addActionListener( this );
    bp.add( okButton );

    // add and register a button
    JButton cancelButton = new JButton( ParametersDialog.BUTTON_TEXT_CANCEL );
    // This button only hides the dialog, so neither selections nor the configuration object
    // changes.
    cancelButton.setActionCommand( ParametersDialog.BUTTON_TEXT_CANCEL );
    cancelButton.addActionListener( this );
    bp.add( cancelButton );

    // Packing first gives the dialog its final size, which setLocationRelativeTo needs in order to
    // centre it.
    pack();
    setLocationRelativeTo( GuiGlobals.getDefaultDialogParent() );
  }

  /**
   * If user cancelled then simply hide the dialog.
   * Otherwise, iterate over all the controls and collect values.
   */
  @Override
  public void actionPerformed(ActionEvent ae)
  { switch ( ae.getActionCommand() )
    { case BUTTON_TEXT_CANCEL:
        setVisible( false );
        break;

      case BUTTON_TEXT_OK:
        // Controls are read in the order they were built, so index i lines up with keys, types and
        // trueNames.
        for ( int i = 0; i < keys.length; ++i )
        { Object rv = null;
          switch ( types[i] )
          { case TYPE_INTEGER:
            case TYPE_INTEGER_OPTION:
            case TYPE_DOUBLE_OPTION:
              rv = ((JComboBox<?>) controls[i]).getSelectedItem();
              addAndSet( keys[i], rv );
              break;

            case TYPE_BOOLEAN:
              rv = ((JCheckBox) controls[i]).isSelected();
              addAndSet( keys[i], rv );
              break;

            case TYPE_MASTERLIST:
            case TYPE_STRING_OPTION:
              // look up the index of the selected label
              int index = ((JComboBox<?>) controls[i]).getSelectedIndex();

              // look up the corresponding key for that index
              rv = trueNames[i][index];
              // The chosen key may be the placeholder, which is replaced by a key drawn at random
              // from the same array. The draw repeats while it hits the placeholder again, so the
              // array must hold at least one other key or the loop does not end.
              while ( rv.equals( RANDOM_PLACEHOLDER ) )
                rv = trueNames[i][ThreadLocalRandom.current().nextInt(trueNames[i].length)];
              
              addAndSet(keys[i], rv);
              break;

            case TYPE_MULTI_OPTION:
              // look up the index of the selected label
              index = ((JComboBox<?>) controls[i]).getSelectedIndex();

              // look up the corresponding key for that index
              rv = trueNames[i][index];
              while ( rv.equals( RANDOM_PLACEHOLDER ) )
                rv = trueNames[i][ThreadLocalRandom.current().nextInt(trueNames[i].length)];
  
              // keys are single param keys or comma-separated multiple value keys
              String[] multiKeys = keys[i].split(",");
              // rv is a string of comma-separated values with correspondance to multiKeys
              String[] values = rv.toString().split(",");
              // Keys and values pair up by position and stop at the shorter list. Keys "a,b" with
              // value "3,x" set a to the Integer 3 and b to the String "x"; extra keys or values
              // are ignored.
              for (int j = 0; j < multiKeys.length && j < values.length; j++  )
              { Object value = values[j];
                // A value that does not parse as an int stays a String, and the exception is
                // discarded.
                try
                { int ival = Integer.parseInt((String) value);
                  value = ival;
                }
                catch (Exception ex)
                {}
                
                addAndSet(multiKeys[j], value);
              }
              break;

            default:
              rv = ((JComboBox<?>) controls[i]).getSelectedItem();
              addAndSet( keys[i], rv );
              break;
          }
        }
        // The dialog is modal, so hiding it returns control to the code that showed it, with
        // selections already filled.
        setVisible( false );
        break;

      default:
        System.out.println( "Unexpected message "
                            + ae.getActionCommand()
                            + " in actionPerformed" );
    }
  }

  /**
   * Record a chosen value and write it into the configuration object.
   * @param key
   *          path of the value within the configuration object
   * @param rv
   *          chosen value
   */
  private void addAndSet( String key, Object rv )
  {
    // make the choice available to the caller
    selections.put( key, rv );

    // also, update the configuration object
    boolean done = JSONUtilities.setOjectByPath( config, key, rv );
    // selections keeps the value even when writing it into the configuration object fails; the
    // failure shows only in this log line.
    System.out.println( "ParametersDialog. Set " + key + " to " + rv
                        + (done ? " succeeded" : " failed") );
  }
}
