/*
 * Builds and runs the plugin's settings and status panel inside the client's SWT view system, and
 * keeps it in step with the SSConfiguration singleton. The host drives it through eventOccurred:
 * TYPE_INITIALIZE builds the widget tree in initialize, TYPE_REFRESH calls refresh, and
 * TYPE_DESTROY calls delete. Each widget listener writes its change straight into SSConfiguration
 * and then persists it with Main.saveProperties. refresh pulls the connection ratio and similarity
 * from ConnectionProfiler and puts the privacy scale back in line with the stored level. refresh
 * and delete use the widgets, timer and font that initialize assigns, so initialize must run
 * first.
 */
package edu.melvatix.swarmscreen.ui;

import edu.melvatix.swarmscreen.Main;
import edu.melvatix.swarmscreen.SSConfiguration;
import edu.melvatix.swarmscreen.connection.ConnectionProfiler;
import edu.melvatix.swarmscreen.torrents.TorrentFetcher;
import edu.melvatix.swarmscreen.util.Util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.core3.config.COConfigurationManager;
import org.gudy.azureus2.core3.internat.MessageText;
import org.gudy.azureus2.core3.util.Debug;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.utils.LocaleUtilities;
import org.gudy.azureus2.plugins.utils.UTTimer;
import org.gudy.azureus2.plugins.utils.UTTimerEvent;
import org.gudy.azureus2.plugins.utils.UTTimerEventPerformer;
import org.gudy.azureus2.ui.swt.Messages;
import org.gudy.azureus2.ui.swt.Utils;
import org.gudy.azureus2.ui.swt.components.LinkLabel;
import org.gudy.azureus2.ui.swt.config.BooleanParameter;
import org.gudy.azureus2.ui.swt.config.DirectoryParameter;
import org.gudy.azureus2.ui.swt.config.IntParameter;
import org.gudy.azureus2.ui.swt.config.Parameter;
import org.gudy.azureus2.ui.swt.config.ParameterChangeListener;
import org.gudy.azureus2.ui.swt.plugins.UISWTViewEvent;
import org.gudy.azureus2.ui.swt.plugins.UISWTViewEventListener;

/**
 * View listener registered with the SWT UI. The static ratio and similarity fields are shared by
 * every instance, while all widget fields belong to the one panel that initialize builds.
 */
public class SSView implements UISWTViewEventListener {
   /** Unique ID for this view */
   public static final String VIEWID = "SwarmScreen";

   /** ID for the edge mappings */
   public static final String EDGE_MAPPINGS = "EdgeMappings";

   /** ID for the nearby peers */
   public static final String NEARBY_PEERS = "NearbyPeers";

   /**
    * How often to make periodic updates (in seconds)
    */
   private static final int PERIODIC_UPDATE_INTERVAL = 5;

   /**
    * Prefix for UI message and configuration keys
    */
   private static final String CFG_PREFIX = "ss.ui.";
   
   /**
    * An update thread that continuously updates the UI
    */
   private class UpdateThread extends Thread {
      /**
       * Holds the view so that run can call its private refreshActivity method.
       */
      public UpdateThread(SSView view) {
         super("SwarmScreen Update Thread");
         this.view = view;
      }

      @Override
      public void run() {
         // bContinue is set to true when run starts, so a stopIt call made before the thread
         // begins running is overwritten. Any exception, including an InterruptedException thrown
         // from sleep, ends the loop and is logged.
         try {
            this.bContinue = true;
            while (bContinue) {
               view.refreshActivity();
               Thread.sleep(1000);
            }
         } catch (Exception e) {
            Debug.printStackTrace(e);
         }
      }

      /**
       * The loop only checks the flag between iterations, so it exits after the current one-second
       * sleep ends, up to about a second later.
       */
      public void stopIt() {
         this.bContinue = false;
      }

      SSView view;
      boolean bContinue;
   }

   /** Current ratio */
   private static double myRatio = -1.0;

   /** Distribution similarity */
   private static double mySimilarity = -1.0;

   /** Main composite */
   ScrolledComposite scrollPanel;
   /**
    * Content of scrollPanel. getComposite returns it, and delete disposes it; it is null until
    * initialize runs.
    */
   Composite panel;

   /** Whether activity information has changed */
   boolean activityChanged;

   /** Activity table */
   Table activityTable;

   /** Edge table */
   Table edgeTable;

   /**
    * Tells a first TYPE_CREATE event apart from a repeated one while the view is still alive;
    * TYPE_DESTROY clears it.
    */
   private boolean isCreated = false;

   /** Update thread */
   UpdateThread updateThread;

   protected boolean ipsChanged;

   /** Main interface */
   private PluginInterface pi;
   private UTTimer timer;

   /**
    * Used to determine if listeners have been added or not.
    */
   boolean listenersAdded = false;
   private Table alertTable;
   /**
    * Reset to false on every TYPE_CREATE; refresh sets it to true only while alertTable exists and
    * is not disposed.
    */
   private boolean noChange;
   private Label currentRatio;
   private Label currentSim;
   private Group gStatus;
   private Scale scale;
   private Label scaleValueLabel;
   /**
    * Bold font made in initialize for the scale value label. SWT fonts hold OS resources until
    * they are disposed, which delete does.
    */
   private Font labelFont;

   /**
    * Main constructor for the SwarmScreen view
    * 
    * @param pi
    *           plugin interface
    */
   public SSView(PluginInterface pi) {
      // Timer creation in initialize goes through this interface, while locale lookups go through
      // Main.getPluginInterface().
      this.pi = pi;

      init();
   }

   /**
    * Initialize data
    */
   private void init() {
      this.activityChanged = true;
   }

   /**
    * Initialize the view
    * 
    * @param c
    *           main composite
    */
   public void initialize(Composite c) {
      // Creates every control, fills each from SSConfiguration, and then attaches listeners that
      // write back to it. Controls that depend on the enable flag are disabled both here and in
      // the enable checkbox listener.
      LocaleUtilities loc = Main.getPluginInterface().getUtilities().getLocaleUtilities();
      
      // Both expand flags make the panel stretch to fill the viewport; the minimum size set at the
      // end makes scrollbars appear only once the viewport is smaller than 800 by 600.
      scrollPanel = new ScrolledComposite(c, SWT.H_SCROLL | SWT.V_SCROLL);
      scrollPanel.setExpandHorizontal(true);
      scrollPanel.setExpandVertical(true);
      
      panel = new Composite(scrollPanel, SWT.NONE);
      GridLayout layout = new GridLayout();
      layout.numColumns = 2;
      panel.setLayout(layout);
      
      // The periodic event fires every PERIODIC_UPDATE_INTERVAL * 1000 = 5000 ms and calls
      // periodicUpdate on the timer's own thread, not the SWT thread.
      timer = pi.getUtilities().createTimer("SwarmScreenViewUpdateTimer");
      timer.addPeriodicEvent(PERIODIC_UPDATE_INTERVAL * 1000,
         new UTTimerEventPerformer() {
            public void perform(UTTimerEvent event) {
               periodicUpdate();
            }
         }
      );
      
      GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.widthHint = 450;
      // Each link has a GridData of its own and spans the two columns of the panel.
      new LinkLabel(panel, gridData, "SSView.label.forums", "http://forums.research-group.example");
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.widthHint = 450;
      new LinkLabel(panel, gridData, "SSView.label.aqualab", "http://research-group.example");
      
      // The checkbox is bound to the client config key "ss.enable" and then overwritten with the
      // value held in SSConfiguration, so SSConfiguration decides the value shown.
      final BooleanParameter enable = new BooleanParameter(panel,
         "ss.enable", "ss.enable");
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      enable.setLayoutData(gridData);
      enable.setValue(SSConfiguration.getInstance().isEnabled());
      
      /* Settings group */
      Group gSettings = new Group(panel, SWT.NONE);
      Messages.setLanguageText(gSettings, CFG_PREFIX + "settings.group");
      gridData = new GridData(GridData.BEGINNING);
      gSettings.setLayoutData(gridData);
      // This is the same GridLayout object the panel uses. Later changes are made on new
      // GridLayout objects, so this shared two-column instance is never changed.
      gSettings.setLayout(layout);
      
      if (!SSConfiguration.getInstance().isEnabled()) {
         gSettings.setEnabled(false);
      }
      
      // Torrent dir
      Label torrentDirLabel = new Label(gSettings, SWT.WRAP);
      torrentDirLabel.setText(loc.getLocalisedMessageText("ss.torrentDirLabel"));
      Composite torrentDirPanel = new Composite(gSettings, SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 2;
      torrentDirPanel.setLayout(layout);
      String torrentDirS = SSConfiguration.getInstance().getTorrentDataDir();
      // A null, empty or literal "null" directory falls back to localised placeholder text, so the
      // field never starts blank.
      if (torrentDirS == null || torrentDirS.length() == 0 ||
         torrentDirS.equals("null")) {
         torrentDirS = loc.getLocalisedMessageText("ss.torrentDirTextbox");
      }
      // Stored under the client key "ss.torrentDirLabel"; the change listener below reads the
      // value back from COConfigurationManager under the same key.
      final DirectoryParameter torrentDir = new DirectoryParameter(torrentDirPanel, "ss.torrentDirLabel", torrentDirS);

      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.widthHint = 350;
      gridData.grabExcessVerticalSpace = true;
      torrentDirPanel.setLayoutData(gridData);
      
      /* URL text box */
      Label urlLabel = new Label(gSettings, SWT.WRAP);
      urlLabel.setText(loc.getLocalisedMessageText("ss.enterUrlLabel"));
      final Text urlTextbox = new Text(gSettings, SWT.BORDER | SWT.SINGLE);
      urlTextbox.setTextLimit(350);
      // Placeholder text. The focus listener clears it only while the box still holds exactly this
      // string, so text the user has typed is kept.
      urlTextbox.setText(loc.getLocalisedMessageText("ss.enterUrl"));
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.widthHint = 350;
      urlTextbox.setLayoutData(gridData);
      
      /* List control */
      Label urlListLabel = new Label(gSettings, SWT.WRAP);
      urlListLabel.setText(loc.getLocalisedMessageText("ss.urlListLabel"));
      final List urlList = new List(gSettings, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
      // The GridLayout sets the bounds from the layout data, 350 by 100, so this explicit size is
      // replaced on the first layout.
      urlList.setSize(200, 50);
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.heightHint = 100;
      gridData.widthHint = 350;
      urlList.setLayoutData(gridData);
      
      // Put all the torrent URLs into the list.
      if (SSConfiguration.getInstance().getTorrentURLs().length > 0) {
         for (String s : SSConfiguration.getInstance().getTorrentURLs()) {
            urlList.add(s);
         }
      }
      
      /* Status group */
      gStatus = new Group(panel, SWT.NONE);
      Messages.setLanguageText(gStatus, CFG_PREFIX + "status.group");
      gridData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING);
      gStatus.setLayoutData(gridData);
      // At this point layout still refers to the two-column GridLayout made for torrentDirPanel,
      // so gStatus shares that instance.
      gStatus.setLayout(layout);
      

      /* Scale control */
      Label scaleLabel = new Label(gStatus, SWT.WRAP);
      int privacyLevel = SSConfiguration.getInstance().getPrivacyLevel();
      scaleLabel.setText(loc.getLocalisedMessageText("ss.privacySetting") + ":");
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      scaleLabel.setLayoutData(gridData);

      Composite scalePanel = new Composite(gStatus, SWT.NONE);
      layout = new GridLayout();
      layout.numColumns = 3;
      scalePanel.setLayout(layout);

      scaleValueLabel = new Label(scalePanel,
         SWT.BORDER | SWT.WRAP);
      scaleValueLabel.setAlignment(SWT.CENTER);
      scaleValueLabel.setText(privacyLevel + "");
      // Copies the name and height of the label's current first FontData and changes only the
      // style to bold.
      FontData existing = scaleValueLabel.getFont().getFontData()[0];
      FontData labelFontData = new FontData(existing.getName(),
         existing.getHeight(), SWT.BOLD);
      labelFont = new Font(panel.getDisplay(), labelFontData);
      scaleValueLabel.setFont(labelFont);
      gridData = new GridData();
      gridData.widthHint = 30;
      scaleValueLabel.setLayoutData(gridData);

      scale = new Scale(scalePanel, SWT.HORIZONTAL);
      // The range runs from 0 to 200; arrow keys move it by 5 and page keys by 10. The starting
      // value comes from the stored privacy level.
      scale.setMinimum(0);
      scale.setMaximum(200);
      scale.setIncrement(5);
      scale.setPageIncrement(10);
      scale.setSelection(SSConfiguration.getInstance().getPrivacyLevel());
      
      Label scaleMaxLabel = new Label(scalePanel, SWT.WRAP);
      scaleMaxLabel.setText(loc.getLocalisedMessageText("ss.privacyMax"));
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      gridData.widthHint = 400;
      gridData.grabExcessVerticalSpace = true;
      scalePanel.setLayoutData(gridData);
      
      currentRatio = new Label(gStatus, SWT.WRAP);
      currentRatio.setText(loc.getLocalisedMessageText("ss.currentRatio") + ": " +
         "[" + loc.getLocalisedMessageText("ss.unknown") + "]");
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      currentRatio.setLayoutData(gridData);

      Label targetRatio = new Label(gStatus, SWT.WRAP | SWT.RIGHT);
      targetRatio.setText(loc.getLocalisedMessageText("ss.targetRatioValue"));
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      targetRatio.setLayoutData(gridData);

      currentSim = new Label(gStatus, SWT.WRAP);
      currentSim.setText(loc.getLocalisedMessageText("ss.currentSimilarity") + ": " +
         "[" + loc.getLocalisedMessageText("ss.unknown") + "]"); //$NON-NLS-2$
      gridData = new GridData();
      gridData.horizontalSpan = 2;
      currentSim.setLayoutData(gridData);
      // Starts hidden. refresh rewrites its text on every call but does not change its visibility.
      currentSim.setVisible(false);
      
      /* Maximum file size */
      Label maxFileSizeLabel = new Label(gStatus, SWT.NULL);
      Messages.setLanguageText(maxFileSizeLabel, CFG_PREFIX + "maxFileSize");

      // Bound to the key "ss.ui.maxFileSize" with a lower bound of 1 and no practical upper bound.
      // It starts enabled only when the checkbox is selected.
      final IntParameter maxFileSize = new IntParameter(gStatus, CFG_PREFIX + "maxFileSize", 1, Integer.MAX_VALUE);
      maxFileSize.getControl().setEnabled(enable.isSelected());
      maxFileSize.setValue(SSConfiguration.getInstance().getMaxFileSize());
      
      // Disabling the group does not gray out its children, so each input control, including every
      // control of the directory parameter, is also disabled one by one.
      if (!SSConfiguration.getInstance().isEnabled()) {
         gSettings.setEnabled(false);
         urlTextbox.setEnabled(false);
         urlList.setEnabled(false);
         scale.setEnabled(false);
         for (Control cl : torrentDir.getControls()) {
            cl.setEnabled(false);
         }
      }
      
      // Add listener for the max file size spinner.
      maxFileSize.addChangeListener(new ParameterChangeListener() {
         public void booleanParameterChanging(Parameter p, boolean toValue) {
         }
         public void floatParameterChanging(Parameter owner, double toValue) {
         }
         public void intParameterChanging(Parameter p, int toValue) {
            // Writes and saves on each intermediate value, so typing a multi-digit number saves
            // several times.
            SSConfiguration.getInstance().setMaxFileSize(toValue);
            Main.saveProperties();
         }
         public void parameterChanged(Parameter p, boolean caused_internally) {
         }
         public void stringParameterChanging(Parameter p, String toValue) {
         }
      });
      
      // Add listener for the privacy level scale.
      scale.addSelectionListener(new SelectionAdapter() {
         // The label text can change width, for example from "5" to "200", so scalePanel is laid
         // out again before the new level is saved.
         public void widgetSelected(SelectionEvent e) {
            scaleValueLabel.setText(scale.getSelection() + "");
            SSConfiguration.getInstance().setPrivacyLevel(scale.getSelection());
            scalePanel.layout();
            Main.saveProperties();
         }
      });
      
      // Add listener for the torrents directory textbox.
      torrentDir.addChangeListener(new ParameterChangeListener() {
         public void booleanParameterChanging(Parameter p, boolean toValue) {
         }
         public void floatParameterChanging(Parameter owner, double toValue) {
         }
         public void intParameterChanging(Parameter p, int toValue) {
         }
         public void parameterChanged(Parameter p, boolean caused_internally) {
            // The listener gets no new value, so the path is read back from the client
            // configuration, where the DirectoryParameter stored it.
            String s = COConfigurationManager.getStringParameter("ss.torrentDirLabel");
            SSConfiguration.getInstance().setTorrentDataDir(s);
            Main.saveProperties();
         }
         public void stringParameterChanging(Parameter p, String toValue) {
         }
      });
      
      // Add listener for the enable button.
      enable.addChangeListener(new ParameterChangeListener() {
         // Applies the new flag to SSConfiguration and to the same set of controls that initialize
         // disables, including the max file size control.
         public void booleanParameterChanging(Parameter p, boolean toValue) {
            SSConfiguration.getInstance().setEnabled(toValue);
            gSettings.setEnabled(toValue);
            urlTextbox.setEnabled(toValue);
            urlList.setEnabled(toValue);
            scale.setEnabled(toValue);
            maxFileSize.getControl().setEnabled(toValue);
            for (Control cl : torrentDir.getControls()) {
               cl.setEnabled(toValue);
            }
            Main.saveProperties();
         }
         public void floatParameterChanging(Parameter owner, double toValue) {
         }
         public void intParameterChanging(Parameter p, int toValue) {
         }
         public void parameterChanged(Parameter p, boolean caused_internally) {
         }
         public void stringParameterChanging(Parameter p, String toValue) {
         }
      });
      
      // Add listener for the editable textbox for URLs.
      urlTextbox.addKeyListener(new KeyListener() {
         public void keyPressed(KeyEvent event) {
         }
         public void keyReleased(KeyEvent event) {
            // Enter arrives as '\n' or '\r' depending on the platform. The text is added as is, so
            // an empty or duplicate entry is kept. The full list is then stored, a fetch is
            // started at once through TorrentFetcher, and the result is saved.
            if (event.character == '\n' || event.character == '\r') {
               urlList.add(urlTextbox.getText());
               urlTextbox.setText("");
               SSConfiguration.getInstance().setTorrentURLs(urlList.getItems());
               TorrentFetcher.getInstance().perform(null);
               Main.saveProperties();
            }
         }
      });
      
      urlTextbox.addFocusListener(new FocusListener() {
         public void focusGained(FocusEvent event) {
            LocaleUtilities loc = Main.getPluginInterface().getUtilities().getLocaleUtilities();
            if (urlTextbox.getText().equals(loc.getLocalisedMessageText("ss.enterUrl"))) {
               urlTextbox.setText("");
            }
         }
         public void focusLost(FocusEvent event) {
         }
      });
      
      urlList.addMouseListener(new MouseListener() {
         public void mouseDoubleClick(MouseEvent event) {
            // List.remove(String) removes the first item equal to the string, so with duplicates
            // the removed entry may not be the selected one. The stored URL list is rewritten
            // after each removal and saved once at the end.
            for (String s : urlList.getSelection()) {
               urlList.remove(s);
               SSConfiguration.getInstance().setTorrentURLs(urlList.getItems());
            }
            Main.saveProperties();
         }
         public void mouseDown(MouseEvent event) {
         }
         public void mouseUp(MouseEvent event) {
         }
      });
      
      // The content has to be set before the minimum size, which the ScrolledComposite uses to
      // decide when scrollbars appear.
      scrollPanel.setContent(panel);
      scrollPanel.setMinSize(800, 600);
   }

   /**
    * Get the title for this view
    * 
    * @return title
    */
   public String getFullTitle() {
      return MessageText.getString("SSView.title.full");
   }

   /**
    * Retrieve the main panel
    * 
    * @return main panel
    */
   public Composite getComposite() {
      return panel;
   }

   /**
    * Do a refresh of the activity table
    */
   private void refreshActivity() {
   }

   /**
    * Make a periodic update to the UI
    */
   public void periodicUpdate() {
   }

   /**
    * Get the data
    * 
    * @return DHT view title key
    */
   public String getData() {
      return "DHTView.title.full";
   }
   
   @Override
   public boolean eventOccurred(UISWTViewEvent event) {
      // A repeated TYPE_CREATE refreshes the panel and returns false; every other path returns
      // true. Event types not listed here are ignored.
      switch (event.getType()) {
      case UISWTViewEvent.TYPE_CREATE:
         if (isCreated) {
            noChange = false;
            refresh();
            return false;
         }
         noChange = false;
         isCreated = true;
         break;

      case UISWTViewEvent.TYPE_DESTROY:
         // Clearing the flag after delete makes the next TYPE_CREATE count as a first creation.
         delete();
         isCreated = false;
         break;

      case UISWTViewEvent.TYPE_INITIALIZE:
         // The event data for this type is the parent composite that the panel is built into.
         initialize((Composite) event.getData());
         break;

      case UISWTViewEvent.TYPE_LANGUAGEUPDATE:
         break;

      case UISWTViewEvent.TYPE_DATASOURCE_CHANGED:
         break;

      case UISWTViewEvent.TYPE_FOCUSGAINED:
         break;

      case UISWTViewEvent.TYPE_REFRESH:
         refresh();
         break;
      }

      return true;
   }
   
   private void initializeUI(Composite composite) {
      System.out.println("Initializing UI!");
   }
   
   /**
    * Stops the periodic timer so no later callback touches disposed widgets, then frees the widget
    * tree and the bold font. It needs the fields that initialize set.
    */
   public void delete() {
      timer.destroy();
      Utils.disposeComposite(panel);
      labelFont.dispose();
}

   /**
    * Refresh the status labels and the privacy scale
    */
   public void refresh() {
      // A ratio of 0 or less shows "[unknown]", so the -1.0 default never appears. A ratio of 1.25
      // is shown through Util.formatDouble instead.
      LocaleUtilities loc = Main.getPluginInterface().getUtilities().getLocaleUtilities();
      
      double ratio = ConnectionProfiler.getInstance().getConnectionTimesRatio();
      currentRatio.setText(loc.getLocalisedMessageText("ss.currentRatio") +
         ": " + ((ratio > 0)
                 ? (Util.formatDouble(ratio))
                 : ("[" +
                     loc.getLocalisedMessageText("ss.unknown") + "]")));
      
      String simText = loc.getLocalisedMessageText("ss.unknown");
      double sim = ConnectionProfiler.getInstance().getConnectionDistributionSimilarity();
      // Values are bucketed by upper bound. For example, 0.2 gives not similar, 0.03 gives
      // similar, 0.005 gives very similar, and any negative value such as -1 keeps the unknown
      // text.
      if (sim > 0.05) {
         simText = loc.getLocalisedMessageText("ss.similarity.notSimilar");
      } else if (sim > 0.01) {
         simText = loc.getLocalisedMessageText("ss.similarity.similar");
      } else if (sim <= 0.01 && sim >= 0) {
         simText = loc.getLocalisedMessageText("ss.similarity.verySimilar");
      }
      
      currentSim.setText(loc.getLocalisedMessageText("ss.currentSimilarity") + ": " +
         "[" + simText + "]"); //$NON-NLS-2$
      // Label text lengths change here, so the status group is laid out again to resize them.
      gStatus.layout();
      
      
      // Brings the scale and its label back in line when the stored privacy level differs from the
      // scale's current selection.
      if (scale.getSelection() != SSConfiguration.getInstance().getPrivacyLevel()) {
         scale.setSelection(SSConfiguration.getInstance().getPrivacyLevel());
         scaleValueLabel.setText(SSConfiguration.getInstance().getPrivacyLevel() + "");
      }
      
      if (alertTable != null && !alertTable.isDisposed() && !noChange) {
         noChange = true;
      }
   }
   
   /**
    * Update the current ratio
    * 
    * @param newRatio
    *           set the new ratio
    */
   public static void updateRatio(double newRatio) {
      // Writes a static field, so the value is shared by all views.
      myRatio = newRatio;
   }
   
   /**
    * Update the similarity of the distribution
    * 
    * @param newSimilarity
    *           set the new similarity
    */
   public static void updateSimilarity(double newSimilarity) {
      mySimilarity = newSimilarity;
   }
}
