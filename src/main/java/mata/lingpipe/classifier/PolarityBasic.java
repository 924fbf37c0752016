package mata.lingpipe.classifier;

import java.io.File;

import com.aliasi.classify.BaseClassifier;
import com.aliasi.util.AbstractExternalizable;

/**
 * Classifies a text (a username) with the compiled LingPipe classifier in the model file.
 */
public class PolarityBasic {

	private final String text;
	private final String modelFile;

	// args[0] the text, args[1] the model file.
	public PolarityBasic(String[] args) {
		text = args[0];
		modelFile = args[1];
	}

	@SuppressWarnings("unchecked")
	public String evaluateSentence() throws Exception {
		BaseClassifier<CharSequence> classifier = (BaseClassifier<CharSequence>) AbstractExternalizable
				.readObject(new File(modelFile));
		return classifier.classify(text).bestCategory();
	}
}
