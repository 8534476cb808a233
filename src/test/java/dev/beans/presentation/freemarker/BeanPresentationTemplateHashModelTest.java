package dev.beans.presentation.freemarker;

import static org.junit.Assert.assertEquals;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;

import org.junit.Test;

public class BeanPresentationTemplateHashModelTest {

    public static class Sample {
        public int[] getCounts() {
            return new int[]{4, 5, 6};
        }
    }

    @Test
    public void rendersTheSizeOfAPrimitiveArrayProperty() throws Exception {
        BeanPresentationTemplateHashModel model = new BeanPresentationTemplateHashModel(Sample.class);
        model.setBean(new Sample());
        StringWriter out = new StringWriter();
        new Template("counts", "${counts?size}", new Configuration(Configuration.VERSION_2_3_33)).process(model, out);
        assertEquals("3", out.toString());
    }
}
