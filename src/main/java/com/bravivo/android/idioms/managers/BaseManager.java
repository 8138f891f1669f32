package com.bravivo.android.idioms.managers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds the items of the chosen unit and the current scene/step position. Items are laid out scene
 * by scene with STEP_NUMBER per scene, so covering every position needs SCENE_NUMBER * STEP_NUMBER
 * = 12 items.
 */
public class BaseManager {
	/**
	 * The context of the main package in which the app is launched.
	 */
	private Context mCtx =null;// base context for main package(free app)
	/**
	 * The context of the add-on package holding additional units.
	 */
	private Context mCtxAddUnits =null;// base context for add-on package
	
	/**
	 * Scene and step are 1-based: scene runs 1..4 and step 1..3.
	 */
	public static final int SCENE_NUMBER=4;
	public static final int STEP_NUMBER=3;

	protected String mNativeLanguageValue =null;// can be it or fr or pt

	protected String mLearningLanguageValue =null;// can be it or fr or pt

	protected int mActualScene;
	protected int mActualStep;
	/**
	 * The unit selected by the user for learning. this value correspond to the
	 * unit_id of the EditUnitActivity;
	 **/
	protected int mActualUnit;

	protected String mActualUnitName=null; // the path of actual unit

	protected List<Item> mCurrentlearningUnit = null; // received from unit
														// loaded from xml

	public BaseManager(Context ctx,Context ctxAddUnits, String nativeLanguageValue,
			String learningLanguageValue) {
		super();
		this.mCtx = ctx;
		this.mCtxAddUnits=ctxAddUnits;
		this.mNativeLanguageValue = nativeLanguageValue;
		this.mLearningLanguageValue = learningLanguageValue;
	}

	/**
	 * Must run before any step getter, since mCurrentlearningUnit stays null until then. If the
	 * unit cannot be read, the list is empty and the getters throw on get().
	 */
	public void chooseUnit(int unit, String nameUnit) {
		mActualUnit = unit;
		mActualUnitName = nameUnit;
		// load according to the unit's name
		mCurrentlearningUnit = getLearningUnitContent(mActualUnitName);
		// resetting scene step
		mActualScene = 1;
		mActualStep = 1;
	}
	/**
	 * <B>nextScene</b><br>
	 * nextScene set 3 as last step, and 4 as last scene
	 * 
	 * @return true if the scene can be incremented and now there is a new
	 *         scene, false otherwise
	 */
	public boolean nextScene() {
		boolean bReturn = false;
		// At the last scene this returns false and leaves the step unchanged.
		if (mActualScene < BaseManager.SCENE_NUMBER) {// increment as second
														// scene
			mActualScene++;// increment
			mActualStep=1;// reinitialize
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * @ return true if there is a step, false otherwise
	 */
	public boolean nextStep() {
		boolean bReturn = false;
		// Does not roll over into the next scene; the caller must call nextScene when this returns
		// false.
		if (mActualStep < BaseManager.STEP_NUMBER) {
			mActualStep++;// increment
			bReturn = true;
		}
		return bReturn;
	}
	/**
	 * return true if the scene is finished, ie there aren't other step, false
	 *         otherwise
	 */
	public boolean learnStepFinished() {
		// True while on the last step itself, not only after moving past it.
		if (mActualStep >= BaseManager.STEP_NUMBER) {
			// prev scene is finished
			return true;
		} else {
			// prev scene isn't finished yet
			return false;
		}
	}
	/**
	 * return true if the scene is finished, ie there aren't other scene, false
	 *         otherwise
	 */
	public boolean learnSceneFinished() {
		if (mActualScene >= BaseManager.SCENE_NUMBER) {
			// last scene is finished, accomplish finished
			return true;
		} else {
			// prev scene isn't finished yet
			return false;
		}
	}
	/**
	 * return the actual step
	 */
	public int getActualStep() {
		return mActualStep;
	}

	/**
	 * 
	 * @return the root directory for the actual unit
	 */
	private String getDataUnitPath() {
		// Path relative to the assets root, e.g. data_languages/food for unit "food".
		String rootDataLanguages = "data_languages";
		String dataPathUnit = rootDataLanguages + File.separatorChar
				+ mActualUnitName;
		return dataPathUnit;
	}
	/**
	 * get the root directory for a unit specified by unitName
	 * @param unitName
	 * @return the root directory of the unit
	 */
	private String getDataUnitPathForUnitName(String unitName) {
		String rootDataLanguages = "data_languages";
		String dataPathUnit = rootDataLanguages + File.separatorChar
				+ unitName;
		return dataPathUnit;
	}
	
	/**
	 * @return the bitmap image with index specified by the actual step
	 *         internally is added 1 because index starts from zero...
	 */
	public BitmapDrawable getImageForCurrentLearnStep() {

		BitmapDrawable image = null;
		try {
			// calcolare l'indice giusto
			image = loadImage(mActualStep);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return image;
	}
	/**
	 * @return the bitmap image with index specified by the actual step
	 *         internally is added 1 because index starts from zero...
	 */
	public BitmapDrawable getImageForStep(int step) {

		BitmapDrawable image = null;
		try {
			// calcolare l'indice giusto
			image = loadImage(step);
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
		return image;
	}
	/**
	 * Loads the image of the given step from the main package, falling back
	 * to the add-on package.
	 * @throws IOException if the add-on package lacks the image
	 * @return the image, or null if it can't be found
	 */
	private BitmapDrawable loadImage(int step) throws IOException {

		BitmapDrawable image = null;
		// Flat 1-based index: scene 2, step 3 gives 3 + 3 = 6, list position 5. Scene 4, step 3
		// gives 12, position 11.
		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + step;
		Item item = mCurrentlearningUnit.get(index - 1);
		int key = item.getKey();
		// Image file is named after the item key, e.g. data_languages/food/7.jpg for key 7.
		String pathItem = getDataUnitPath() + File.separatorChar + key + ".jpg";
		try {
			// Any failure in the main package, not only a missing file, falls through to the
			// add-on package.
			AssetFileDescriptor afd = mCtx.getResources().getAssets().openFd(pathItem);
			afd.close();
			InputStream is = mCtx.getResources().getAssets().open(pathItem);			
			image = new BitmapDrawable(is);					
			is.close();
		} catch (Exception e) {
			// With no add-on context the result is null. If the add-on also lacks the file, the
			// IOException reaches the public callers, which print it and return null.
			if(mCtxAddUnits!=null){
				//try to load second context
				InputStream is = mCtxAddUnits.getResources().getAssets().open(pathItem);	
				image = new BitmapDrawable(is);	
				is.close();
			}
		}
		return image;
	}
	/**
	 * @return the label (word) for the actual scene and step
	 */
	public String getLabelForCurrentLearnStep() {

		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + mActualStep;
		Item item = mCurrentlearningUnit.get(index - 1);
		return item.getLearningLanguageValue();
	}

	public String getTextToSpeechForCurrentLearnStep(){
		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + mActualStep;
		Item item = mCurrentlearningUnit.get(index - 1);
		String textToSpeech;
		// getAttribute returns "" for an absent attribute, so an item with no TTS attribute speaks
		// its learning-language word.
		if(!item.getLearningLanguageTTSValue().equals("")){
			textToSpeech  = item.getLearningLanguageTTSValue();
		}else{
			// the text is empty
			textToSpeech  = item.getLearningLanguageValue();
		}
		return textToSpeech;
	}

	
	/**
	 * @return the label (word) for the actual scene and step
	 */
	public String getLabelNativeLangForCurrentLearnStep() {

		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + mActualStep;
		Item item = mCurrentlearningUnit.get(index - 1);
		return item.getNativeLanguageValue();
	}
	/**
	 * @return the label (word) for the actual scene and step
	 */
	public String getLabelForStep(int step) {

		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + step;
		Item item = mCurrentlearningUnit.get(index - 1);
		return item.getLearningLanguageValue();
	}
	
	public String getTextToSpeechForStep(int step){
		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + step;
		Item item = mCurrentlearningUnit.get(index - 1);
		String textToSpeech;
		if(!item.getLearningLanguageTTSValue().equals("")){
			textToSpeech  = item.getLearningLanguageTTSValue();
		}else{
			// the text is empty
			textToSpeech  = item.getLearningLanguageValue();
		}
		return textToSpeech;
	}
	/**
	 * @return the label (word) for the actual scene and step
	 */
	public String getLabelNativeLangForStep(int step) {

		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + step;
		Item item = mCurrentlearningUnit.get(index - 1);
		return item.getNativeLanguageValue();
	}

	public Item getItemForStep(int step) {
		int index = ((mActualScene - 1) * BaseManager.STEP_NUMBER) + step;
		Item item = mCurrentlearningUnit.get(index - 1);
		return item;
	}
	
	public int getActualUnit() {
		return mActualUnit;
	}

	public String getActualUnitName() {
		return mActualUnitName;
	}

	/**
	 * Only the name used for image paths changes. The loaded items stay those of the unit passed
	 * to chooseUnit.
	 */
	public void setActualUnitName(String actualUnitName) {
		this.mActualUnitName = actualUnitName;
	}

	protected List<Item> getLearningUnitContent(String unitName) {
		// 1) read file xml
		List<Item> learningUnit = new ArrayList<Item>();
		InputStream is = null;
		
		String unitXmlPath = getDataUnitPathForUnitName(unitName) +
						File.separatorChar + "content.xml";
		// The main package is tried first and the add-on only when the main one lacks the file. If
		// both fail, the result is an empty list.
		boolean isFree = true;
		try {
			is = mCtx.getResources().getAssets().open(unitXmlPath);			
		} catch (IOException e) {
			isFree=false;
		}
		
		try {
			if(isFree==false && mCtxAddUnits!=null){
				is = mCtxAddUnits.getResources().getAssets().open(unitXmlPath);	
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		if (is != null) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory
						.newInstance().newDocumentBuilder();
				Document doc = builder.parse(is, null);
				is.close();
				NodeList items = doc.getElementsByTagName("item");
				// Takes every <item> in document order, and that order fixes each item's scene and
				// step.
				for (int i = 0; i < items.getLength(); i++) {
					Node itemXml = items.item(i);
					Element elementItem = (Element) itemXml;
					String sKey = elementItem.getAttribute("key");
					// The attribute name is the language code itself. The TTS variant is the code
					// plus "TTS", e.g. "itTTS".
					String nativeLangWord = elementItem
							.getAttribute(mNativeLanguageValue);// "fr" for
																// example
					String learningLangWord = elementItem
							.getAttribute(mLearningLanguageValue);// "it" for
																	// example
					String learningLangTTSWord= elementItem
							.getAttribute(mLearningLanguageValue+"TTS");
					// A non-integer key throws NumberFormatException, caught below, and the items
					// parsed before it are returned.
					Item item = new Item(new Integer(sKey), nativeLangWord,
							learningLangWord);
					item.setLearningLanguageTTSValue(learningLangTTSWord);
					learningUnit.add(item);
					Log.d("loadXML", "added item:" + item.getNativeLanguageValue());
				}
				return learningUnit;

			} catch (java.lang.NumberFormatException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (FactoryConfigurationError e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return learningUnit;
	}

	public int getActualScene() {
		return mActualScene;
	}

	public int getUnitKeyFromAsset(String unitName){
		boolean freeApp = true;
		// load according to the unit's name
		InputStream is = null;
		int unitKey = 0;
		String unitXmlPath = getDataUnitPathForUnitName(unitName) +
				File.separatorChar + "content.xml";
		
		try {
			is = mCtx.getResources().getAssets().open(unitXmlPath);
		} catch (IOException e) {
			freeApp=false;
		}
		
		try {
			if(freeApp==false && mCtxAddUnits!=null){
				is = mCtxAddUnits.getResources().getAssets().open(unitXmlPath);			
			}
		} catch (IOException e) {
			//no unit
		}
		
		
		if (is != null) {
			try {
				DocumentBuilder builder = DocumentBuilderFactory
				.newInstance().newDocumentBuilder();
			Document doc = builder.parse(is, null);
			is.close();
			// Reads unitKey from the document's first child. A missing file, a missing attribute,
			// a non-numeric value or a first child without attributes all yield 0.
			Node firstChildNode = doc.getFirstChild();
			NamedNodeMap map = firstChildNode.getAttributes();
			Node keyNode = map.getNamedItem("unitKey");
			if(keyNode!=null){
				unitKey = new Integer(keyNode.getNodeValue()).intValue();
			}
			
			} catch (Exception e) {
			//no key for the unit
			}
		}
		return unitKey;
	}
}
